package com.velvoza.app.data

// One resolved contact: its identity [key], the name to show, its [FriendStatus],
// an optional avatar reference and username, and whether [key] is stable.
internal data class ResolvedContact(
    val key: String,
    val displayName: String,
    val status: FriendStatus,
    val avatarRef: String?,
    val username: String?,
    val isStable: Boolean,
)
