/*
 * Applies a realtime insert or update of a friend transaction to the local database by parsing the
 * payload, resolving an owner and upserting the row, unless that row still has unresolved local
 * changes.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Inbound friend-tx INSERT/UPDATE → upsert locally unless the row has unresolved local changes. */
private object RegisterRealtimeHandlersRowUpsert : RealtimeRouter.RowUpsert {
    override suspend fun apply(payload: JsonObject) {
        val tx = SupabaseFriendRepository.parseTxRow(payload)
        // When the payload has no owner_id, the signed-in user is used instead; if both are
        // missing, the event is dropped below.
        val owner = payload["owner_id"]?.jsonPrimitive?.contentOrNull
            ?: SupabaseFriendRepository.currentUserId()
        if (tx == null || owner == null) return
        val pending = SupabaseFriendRepository.unresolvedFriendTxIds()
        if (tx.id in pending) return // keep the local, still unresolved version
        // toEntity receives the resolved owner along with the current local time.
        SupabaseFriendRepository.db.friendTransactionDao().upsert(tx.toEntity(owner, System.currentTimeMillis()))
    }
}
