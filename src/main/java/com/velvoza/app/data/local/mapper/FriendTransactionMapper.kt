/*
 * Converts friend transactions from remote rows into local entities and from entities into domain
 * objects. The row-to-entity step copies every field, adds the caller's ownerId and sets updatedAt
 * to the fetch time. The entity-to-domain step drops ownerId, friendId and updatedAt. It also
 * normalises text fields and turns the occurredOn date into dateMillis through localDateToMillis.
 */
package com.velvoza.app.data.local.mapper

import com.velvoza.app.data.FriendTransaction
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.remote.TransactionRow

/**
 * updatedAt is the local fetch time; the server createdAt is kept as received.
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
    updatedAt = fetchedAt
)

/**
 * A blank category or note becomes null, so "  " maps to null. A null description becomes ""
 * because the domain field is non-null. The remaining amounts, settlement fields and group-origin
 * ids are copied unchanged.
 */
fun FriendTransactionEntity.toDomain() = FriendTransaction(
    id = id,
    category = category?.takeIf { it.isNotBlank() },
    description = description.orEmpty(),
    amountMinor = amountMinor,
    settled = settled,
    dateMillis = occurredOn.localDateToMillis(),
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
