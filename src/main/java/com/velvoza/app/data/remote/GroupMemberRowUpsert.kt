package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

// No pending-set guard: the row is always applied.
/** Per-kind realtime upsert. */
internal object GroupMemberRowUpsert : RealtimeRouter.RowUpsert {
    override suspend fun apply(json: JsonObject) {
        // Rows that fail to parse are skipped, leaving the local member unchanged.
        val row = SupabaseGroupRepository.parseRow(json, GroupMemberRow.serializer()) ?: return
        // The mapper receives local receive time.
        SupabaseGroupRepository.db.groupMemberDao().upsert(row.toEntity(System.currentTimeMillis()))
    }
}
