package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

// Skips echoes while the same row has unresolved local writes.
/** Per-kind realtime upsert. */
internal object GroupTransactionRowUpsert : RealtimeRouter.RowUpsert {
    override suspend fun apply(json: JsonObject) {
        // Unparseable rows are dropped.
        val row = SupabaseGroupRepository.parseRow(json, GroupTransactionRow.serializer()) ?: return
        // Checked against the row's own id; participant upserts check this same set by
        // transactionId.
        if (row.id in SupabaseGroupRepository.unresolvedGroupTxIds()) return
        SupabaseGroupRepository.db.groupTransactionDao().upsert(row.toEntity(System.currentTimeMillis()))
    }
}
