/*
 * Applies a realtime group-member delete as a local tombstone stamped with the current time.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/** Per-kind realtime delete. */
internal object GroupMemberRowDelete : RealtimeRouter.RowDelete {
    override suspend fun apply(json: JsonObject) {
        // Payloads without a readable id are ignored.
        val id = SupabaseGroupRepository.idOf(json) ?: return
        SupabaseGroupRepository.db.groupMemberDao().tombstone(id, System.currentTimeMillis())
    }
}
