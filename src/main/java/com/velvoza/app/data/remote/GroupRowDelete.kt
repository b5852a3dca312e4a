package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

// Handlers use [tombstone] rather than a physical delete.
/** Per-kind realtime delete. */
internal object GroupRowDelete : RealtimeRouter.RowDelete {
    override suspend fun apply(json: JsonObject) {
        val id = SupabaseGroupRepository.idOf(json) ?: return
        // No unresolved-writes check here, so a parsed id is tombstoned even during local edits.
        SupabaseGroupRepository.db.groupDao().tombstone(id, System.currentTimeMillis())
    }
}
