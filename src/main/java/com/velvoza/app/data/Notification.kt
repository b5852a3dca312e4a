/*
 * Immutable notification record: actor, optional links to a transaction, settlement, group or
 * friend, plus amount, category and read state.
 */
package com.velvoza.app.data

/**
 * paymentUrl and claimedAt default to null, so callers may leave them out.
 */
data class Notification(
    val id: String,
    val type: String,
    val actorProfileId: String?,
    val actorName: String,
    val transactionId: String?,
    val settlementTxId: String?,
    val groupId: String?,
    val friendId: String?,
    val amountMinor: Int,
    val category: TransactionCategory,
    val description: String,
    val occurredOnMillis: Long,
    val isRead: Boolean,
    val createdAtMillis: Long,
    val paymentUrl: String? = null,
    val claimedAt: Long? = null,
)
