package com.velvoza.app.data.local.mapper

import com.velvoza.app.data.Friend
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.FriendTransaction
import com.velvoza.app.data.local.entity.FriendEntity
import com.velvoza.app.data.remote.FriendRow

/**
 * updatedAt is set to the local fetch time, not a server value.
 */
fun FriendRow.toEntity(ownerId: String, fetchedAt: Long) = FriendEntity(
    id = id,
    ownerId = ownerId,
    name = name,
    alias = alias,
    email = email,
    status = status,
    linkedProfileId = linkedProfileId,
    sourceMemberId = sourceMemberId,
    archived = archived,
    updatedAt = fetchedAt
)

/**
 * Entity → Domain Friend. Le transazioni vengono fornite dal chiamante.
 */
fun FriendEntity.toDomain(
    transactions: List<FriendTransaction> = emptyList(),
    linkedDisplayName: String? = null,
    linkedUsername: String? = null
) = Friend(
    id = id,
    name = name,
    alias = alias?.takeIf { it.isNotBlank() },
    email = email?.takeIf { it.isNotBlank() },
    status = parseStatus(status),
    linkedProfileId = linkedProfileId,
    linkedDisplayName = linkedDisplayName,
    linkedUsername = linkedUsername,
    sourceMemberId = sourceMemberId,
    archived = archived,
    transactions = transactions
)

/**
 * The match ignores case. A null-free but unknown or empty status falls back to ADDED instead of
 * failing.
 */
private fun parseStatus(value: String) =
    FriendStatus.entries.find { it.name.equals(value, ignoreCase = true) } ?: FriendStatus.ADDED
