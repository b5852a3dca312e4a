package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.displayName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Backend row for one group member; only id and group_id are required, and every other field falls
 * back to null or false when absent.
 */
@Serializable
data class GroupMemberRow(
    val id: String,
    @SerialName("group_id") val groupId: String,
    @SerialName("friend_id") val friendId: String? = null,
    @SerialName("profile_id") val profileId: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("removed_at") val removedAt: String? = null,
    @SerialName("removal_reason") val removalReason: String? = null,
    @SerialName("archived_at") val archivedAt: String? = null,
    val muted: Boolean = false
) {
    /**
     * A row becomes the current user only when profile_id is non-null and equals currentUserId, so
     * a null currentUserId never matches; that member gets the fixed name "Tu" and no friend
     * status.
     */
    fun toMember(friends: List<Friend>, currentUserId: String?): GroupMember {
        // Row of the current user (profile_id matches current user)
        if (profileId != null && profileId == currentUserId) {
            return GroupMember(
                id = id,
                groupId = groupId,
                friendId = friendId,
                profileId = profileId,
                name = "Tu",
                status = null,
                isCurrentUser = true,
                removedAt = removedAt,
                removalReason = removalReason
            )
        }
        // Linear scan of friends by friend_id; a null friendId or no match leaves friend, and so
        // status, null.
        val friend = friendId?.let { fid -> friends.find { it.id == fid } }
        val status: FriendStatus? = friend?.status
        // Name falls back in order: the friend's displayName, then the row's display_name unless
        // blank, then "Membro". For example, no matching friend and display_name "  " gives
        // "Membro".
        return GroupMember(
            id = id,
            groupId = groupId,
            friendId = friendId,
            profileId = profileId,
            name = friend?.displayName
                ?: displayName?.takeIf { it.isNotBlank() }
                ?: "Membro",
            status = status,
            isCurrentUser = false,
            removedAt = removedAt,
            removalReason = removalReason
        )
    }
}
