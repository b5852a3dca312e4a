package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

// Tombstones the transaction and all of its active participants with the
// same timestamp.
/** Per-kind realtime delete. */
internal object GroupTransactionRowDelete : RealtimeRouter.RowDelete {
    override suspend fun apply(json: JsonObject) {
        val id = SupabaseGroupRepository.idOf(json) ?: return
        // Defer to unresolved local writes.
        if (id in SupabaseGroupRepository.unresolvedGroupTxIds()) return
        val now = System.currentTimeMillis()
        // The transaction row is tombstoned first; its participants follow in separate DAO calls.
        SupabaseGroupRepository.db.groupTransactionDao().tombstone(id, now)
        val participantIds =
            SupabaseGroupRepository.db.groupTransactionParticipantDao().activeIds(id)
        // With no active participants, only the transaction row changes.
        for (participantId in participantIds) {
            SupabaseGroupRepository.db.groupTransactionParticipantDao().tombstone(participantId, now)
        }
    }
}
