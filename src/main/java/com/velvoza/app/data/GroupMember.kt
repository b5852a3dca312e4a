package com.velvoza.app.data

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
