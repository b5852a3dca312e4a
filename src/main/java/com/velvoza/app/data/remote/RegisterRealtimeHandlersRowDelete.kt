/*
 * Handles a realtime delete of a friend transaction by marking the matching local row deleted
 * rather than removing it.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Inbound friend-tx DELETE → soft-delete locally. */
private object RegisterRealtimeHandlersRowDelete : RealtimeRouter.RowDelete {
    override suspend fun apply(payload: JsonObject) {
        val id = payload["id"]?.jsonPrimitive?.contentOrNull ?: return
        // Rows with unresolved local changes are left untouched, so a pending local edit is not
        // stamped as deleted.
        if (id in SupabaseFriendRepository.unresolvedFriendTxIds()) return
        // One timestamp feeds both fields, so deletedAt and updatedAt stay equal.
        val ts = System.currentTimeMillis()
        // An id with no local row is ignored and nothing is created.
        SupabaseFriendRepository.db.friendTransactionDao().getById(id)?.let {
            SupabaseFriendRepository.db.friendTransactionDao().upsert(it.copy(deletedAt = ts, updatedAt = ts))
        }
    }
}
