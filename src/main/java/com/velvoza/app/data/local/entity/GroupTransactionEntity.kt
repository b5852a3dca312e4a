package com.velvoza.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A transaction recorded inside a group. [kind] defaults to "expense".
 *
 * Monetary amounts are stored in integer minor units (cents).
 * Soft-deleted via [deletedAt].
 */
@Entity(
    tableName = "group_transactions",
    indices = [Index(value = ["groupId"])]
)
/**
 * Only groupId is indexed, so lookups by group avoid a full scan. A non-null deletedAt marks the
 * row deleted, and updatedAt has no default, so every construction must set it.
 */
data class GroupTransactionEntity(
    @PrimaryKey override val id: String,
    val groupId: String,
    val description: String? = null,
    val category: String? = null,
    val payerMemberId: String? = null,
    val totalAmountMinor: Long = 0,
    val splitType: String? = null,
    val note: String? = null,
    val occurredOn: String,
    val createdAt: String? = null,
    val createdBy: String? = null,
    val kind: String = "expense",
    val settlementStatus: String? = null,
    val confirmedAt: String? = null,
    override val updatedAt: Long,
    override val deletedAt: Long? = null
) : SyncEntity
