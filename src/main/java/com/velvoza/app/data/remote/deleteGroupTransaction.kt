/*
 * Marks a group transaction and its active participants deleted locally with one shared timestamp,
 * queues the server delete, tries to send it, then calls poke on the repository.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.OutboxSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Soft-delete a group transaction: local tombstone + cascading participant
 * tombstones first, then the outbox RPC `delete_group_expense`.
 */
suspend fun deleteGroupTransaction(id: String) {
  val now = System.currentTimeMillis()
  SupabaseGroupRepository.db.groupTransactionDao().tombstone(id, now)
  // Only participants still listed as active are tombstoned, and this happens before the RPC is
  // queued.
  for (pid in SupabaseGroupRepository.db.groupTransactionParticipantDao().activeIds(id)) {
    SupabaseGroupRepository.db.groupTransactionParticipantDao().tombstone(pid, now)
  }
  OutboxSync.enqueueRpc(
    rpcName = "delete_group_expense",
    params = buildJsonObject { put("p_id", id) },
    entityType = "group_transaction", entityId = id,
  )
  OutboxSync.drainOutbox()
  SupabaseGroupRepository.poke()
}
