package com.velvoza.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Outbox row waiting to be sent to the server.
 *
 *  - [OutboxEntity.KIND_DIRECT] rows are plain row upserts / soft-deletes and carry a
 *    row snapshot in [payloadJson].
 *  - [OutboxEntity.KIND_RPC] rows are remote function calls and carry the function name
 *    in [rpcName] and its JSON arguments in [paramsJson].
 */
@Entity(tableName = "outbox")
data class OutboxEntity(
    @PrimaryKey val id: String,
    /** [KIND_DIRECT] or [KIND_RPC]. */
    val kind: String,
    /** [STATUS_PENDING] | [STATUS_SENT] | [STATUS_FAILED]. */
    val status: String,
    val createdAt: Long,
    val entityType: String? = null,
    val entityId: String? = null,
    val operation: String? = null,
    /** [KIND_DIRECT]: row snapshot. */
    val payloadJson: String? = null,
    /** [KIND_RPC]: remote function name ([RPC_SETTLE_FRIEND_TX], ...). */
    val rpcName: String? = null,
    /** [KIND_RPC]: JSON object of the function arguments. */
    val paramsJson: String? = null,
    val attempts: Int = 0,
) {
    companion object {
        /**
         * Kind strings are saved into queued rows, so changing a value leaves existing rows with a
         * kind no constant matches.
         */
        const val KIND_DIRECT = "direct"
        const val KIND_RPC = "rpc"

        /**
         * Status values are persisted as plain text. Renaming one strands rows already stored
         * under the old spelling.
         */
        const val STATUS_PENDING = "PENDING"
        const val STATUS_SENT = "SENT"
        const val STATUS_FAILED = "FAILED"

        const val OP_INSERT = "INSERT"
        const val OP_UPDATE = "UPDATE"
        const val OP_DELETE = "DELETE"
        const val OP_SETTLE = "SETTLE"

        /**
         * Values stored in entityType. Each must stay distinct to tell row types apart.
         */
        const val TYPE_GROUP_TRANSACTION = "group_transaction"
        const val TYPE_SHOPPING_LIST_ITEM = "shopping_list_item"
        const val TYPE_FRIEND = "friend"
        const val TYPE_FRIEND_TRANSACTION = "friend_transaction"
        const val TYPE_NOTIFICATION = "notification"
        const val TYPE_SHOPPING_LIST = "shopping_list"

        /** Remote function for partially settling a friend transaction. */
        const val RPC_SETTLE_FRIEND_TX = "settle_friend_transaction_partial"
    }
}
