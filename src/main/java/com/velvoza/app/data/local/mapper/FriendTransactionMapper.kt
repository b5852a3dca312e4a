package com.velvoza.app.data.local.mapper

import com.velvoza.app.data.FriendTransaction
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.remote.TransactionRow

/**
 * createdAtMillis uses the server createdAt when it parses and fetchedAt otherwise, so an
 * unparseable timestamp still yields a usable value.
 */
fun TransactionRow.toEntity(ownerId: String, fetchedAt: Long) = FriendTransactionEntity(
    id = id,
    ownerId = ownerId,
    friendId = friendId,
    amountMinor = amountMinor,
    description = description,
    category = category,
    note = note,
    totalAmountMinor = totalAmountMinor,
    splitType = splitType,
    paidByOwner = paidByOwner,
    occurredOn = occurredOn,
    settled = settled,
    settledAt = settledAt,
    settledAmountMinor = settledAmountMinor,
    createdAt = createdAt,
    originGroupId = originGroupId,
    originGroupTransactionId = originGroupTransactionId,
    createdAtMillis = timestamptzToMillis(createdAt) ?: fetchedAt,
    updatedAt = null
)

/**
 * A blank category or note becomes null and a null description becomes empty, so the domain never
 * receives blank strings in those fields.
 */
fun FriendTransactionEntity.toDomain() = FriendTransaction(
    id = id,
    category = category?.takeIf { it.isNotBlank() },
    description = description.orEmpty(),
    amount = amountMinor,
    settled = settled,
    date = occurredOn.localDateToMillis(),
    note = note?.takeIf { it.isNotBlank() },
    totalAmountMinor = totalAmountMinor,
    splitType = splitType,
    paidByOwner = paidByOwner,
    settledAt = settledAt,
    settledAmountMinor = settledAmountMinor,
    createdAt = createdAt,
    originGroupId = originGroupId,
    originGroupTransactionId = originGroupTransactionId
)
