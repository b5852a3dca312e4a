package com.velvoza.app.data

import com.velvoza.app.R

fun GroupMember.isRemoved(): Boolean = removedAt != null
fun GroupMember.isActive(): Boolean = removedAt == null
fun GroupMember.isLeftVoluntarily(): Boolean =
    removedAt != null && removalReason == "left"

/** Unlinked and active members are visible; removed linked members only if they left on their own. */
fun GroupMember.isVisibleMember(): Boolean =
    profileId == null || removedAt == null || removalReason == "left"

/** Stable display-name resolution. */
fun GroupMember.resolveName(myFriends: List<Friend>): String {
    // The current user always shows the localized "you" label, ignoring friend aliases and profile
    // names.
    if (isCurrentUser) {
        return AppContextHolder.context.getString(R.string.common_you)
    }
    // A friend matched by linked profile wins over one matched by friendId; with neither match,
    // names come from this member's own fields.
    val linkedFriend = profileId?.let { pid -> myFriends.find { it.linkedProfileId == pid } }
        ?: friendId?.let { fid -> myFriends.find { it.id == fid } }
    return resolveDisplayName(
        socialTarget = null,
        fallback = NameTarget(
            linkedProfileId = profileId,
            friendProfileId = profileId, // same id in this context
            friendAlias = linkedFriend?.alias,
            profileDisplayName = realDisplayName ?: linkedFriend?.linkedDisplayName,
            profileUsername = realUsername ?: linkedFriend?.linkedUsername,
            localName = linkedFriend?.name?.takeIf { it.isNotBlank() } ?: name,
            fallback = AppContextHolder.context.getString(R.string.common_member_fallback)
        )
    )
}
