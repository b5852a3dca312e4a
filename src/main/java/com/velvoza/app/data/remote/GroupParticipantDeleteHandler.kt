/*
 * Handles a realtime delete of a group participant row by soft-deleting the matching local
 * participant record, stamped with the current time.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/**
 * Tombstones a deleted participant row only if its transaction is resolved locally.
 */
object GroupParticipantDeleteHandler : RealtimeRouter.RowDelete {
  override suspend fun apply(old: JsonObject) {
    // A payload that fails to parse returns silently, so nothing is tombstoned.
    val row = SupabaseGroupRepository.parseRow(old, GroupParticipantRow.serializer()) ?: return
    if (row.transactionId in SupabaseGroupRepository.unresolvedGroupTxIds()) return
    // The local id is rebuilt from transaction id and member id, the same key used when
    // participants are written locally.
    SupabaseGroupRepository.db.groupTransactionParticipantDao()
      .tombstone(GroupTransactionParticipantEntity.idOf(row.transactionId, row.memberId), System.currentTimeMillis())
  }
}
