/*
 * Applies a realtime participant upsert to the local database unless its parent transaction still
 * has unresolved local writes.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/** Per-kind realtime upsert. */
internal object GroupParticipantRowUpsert : RealtimeRouter.RowUpsert {
    override suspend fun apply(json: JsonObject) {
        val row = SupabaseGroupRepository.parseRow(json, GroupParticipantRow.serializer()) ?: return
        // Skips the row while its transaction is unresolved, deferring to the pending local state.
        if (row.transactionId in SupabaseGroupRepository.unresolvedGroupTxIds()) return
        SupabaseGroupRepository.db.groupTransactionParticipantDao().upsert(row.toEntity(System.currentTimeMillis()))
    }
}
