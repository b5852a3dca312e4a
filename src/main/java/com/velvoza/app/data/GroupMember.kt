package com.velvoza.app.data

import com.velvoza.app.R

/**
 * friendId, profileId and status are all nullable, so a member can exist with no linked friend or
 * profile.
 */
data class GroupMember(
    val id: String,
    val groupId: String,
    val friendId: String?,
    val profileId: String?,    // link al profilo
    val name: String,
    val status: FriendStatus?,
    val isCurrentUser: Boolean,
    // Per i membri rimossi, indica quando e perché.
    val removedAt: String? = null,
    val removalReason: String? = null,
    val realDisplayName: String? = null,
    val realUsername: String? = null
)

val GroupMember.isRemoved: Boolean get() = removedAt != null
fun GroupMember.isActive(): Boolean = removedAt == null
val GroupMember.isLeftVoluntarily: Boolean
    get() = removedAt != null && removalReason == "left"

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
        viewerId = null,
        target = NameTarget(
            linkedProfileId = profileId,
            profileId = profileId, // same id in this context
            viewerAlias = linkedFriend?.alias,
            realDisplayName = realDisplayName ?: linkedFriend?.linkedDisplayName,
            realUsername = realUsername ?: linkedFriend?.linkedUsername,
            stickyName = linkedFriend?.name?.takeIf { it.isNotBlank() } ?: name,
            fallback = AppContextHolder.context.getString(R.string.common_member_fallback)
        )
    )
}
