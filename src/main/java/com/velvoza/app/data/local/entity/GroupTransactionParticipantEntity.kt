package com.velvoza.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A participating member of a group transaction together with their share
 * in minor units. Composite deterministic key is "transactionId:memberId".
 */
@Entity(
    tableName = "group_transaction_participants",
    indices = [Index(value = ["transactionId"]), Index(value = ["memberId"])]
)
data class GroupTransactionParticipantEntity(
    @PrimaryKey override val id: String,
    val transactionId: String,
    val memberId: String,
    val shareMinor: Int = 0,
    override val updatedAt: Long,
    override val deletedAt: Long? = null
) : SyncEntity {
    companion object {
        /**
         * The same pair always yields the same key, so saving a share twice targets one primary
         * key rather than a new row. For example, idOf("t1", "m2") gives "t1:m2".
         */
        fun idOf(transactionId: String, memberId: String): String = "$transactionId:$memberId"
    }
}
