/*
 * Records one money entry between an owner and a friend as an immutable value that fills
 * SyncEntity's id, updatedAt and deletedAt.
 */
package com.velvoza.app.data.local.entity

/**
 * amountMinor is an Int but totalAmountMinor and settledAmountMinor are Long; occurredOn,
 * settledAt and createdAt are strings, unlike the Long updatedAt.
 */
data class FriendTransactionEntity(
    override val id: String,
    val ownerId: String,
    val friendId: String,
    val amountMinor: Int,
    val description: String? = null,
    val category: String? = null,
    val note: String? = null,
    val totalAmountMinor: Long? = null,
    val splitType: String? = null,
    val paidByOwner: Boolean? = null,
    val occurredOn: String,
    val settled: Boolean = false,
    val settledAt: String? = null,
    val settledAmountMinor: Long = 0,
    val createdAt: String? = null,
    val originGroupId: String? = null,
    val originGroupTransactionId: String? = null,
    override val updatedAt: Long,
    override val deletedAt: Long? = null
) : SyncEntity
