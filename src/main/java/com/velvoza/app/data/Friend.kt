package com.velvoza.app.data

/**
 * Only id and name are required; otherwise a friend defaults to ADDED, unarchived, with no
 * transactions.
 */
data class Friend(
    val id: String,
    val name: String,
    val alias: String? = null,
    val email: String? = null,
    val status: FriendStatus = FriendStatus.ADDED,
    val avatar: String? = null,
    val linkedProfileId: String? = null,
    val linkedDisplayName: String? = null,
    val linkedUsername: String? = null,
    val sourceMemberId: String? = null,
    val archived: Boolean = false,
    val transactions: List<FriendTransaction> = emptyList(),
)
