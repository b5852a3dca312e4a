package com.velvoza.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Locally stored notification row, synced like the other [SyncEntity] rows.
 *
 * `occurredOn` is a calendar date kept as text.
 */
@Entity(
    tableName = "notifications",
    indices = [Index("ownerId")],
)
/**
 * Every nullable field defaults to null, so a row needs only id, ownerId, createdAt and updatedAt.
 * Note that createdAt is text while updatedAt and deletedAt are Long.
 */
data class NotificationEntity(
    @PrimaryKey override val id: String,
    val ownerId: String,
    val type: String? = null,
    val actorProfileId: String? = null,
    val actorName: String? = null,
    val transactionId: String? = null,
    val settlementTxId: String? = null,
    val groupId: String? = null,
    val friendId: String? = null,
    val amountMinor: Long? = null,
    val category: String? = null,
    val description: String? = null,
    val occurredOn: String? = null,
    /** Non-null => this notification carries a payment link. */
    val paymentUrl: String? = null,
    /** Non-null => the payment link has been claimed. */
    val claimedAt: Long? = null,
    val isRead: Boolean = false,
    val createdAt: String,
    override val updatedAt: Long,
    override val deletedAt: Long? = null,
) : SyncEntity
