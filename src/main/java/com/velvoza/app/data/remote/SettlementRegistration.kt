/*
 * Turns a user's settlement into local rows and queued server calls. Each allocation with a
 * positive amount gets one new transaction row, one participant row for the receiving member, and
 * one queued RPC, all sharing the same generated id. The outbox is drained once after the loop and
 * the group repository is poked.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.PendingRole
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.sync.OutboxSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant
import java.util.UUID

/**
 * Records a settlement locally for each allocation with a positive amount, queues one
 * `create_group_settlement` RPC per allocation, then drains the outbox.
 */
class SettlementRegistration(
  private val occurredOnMillis: Long,
  private val note: String?,
  private val allocations: List<SettlementAllocation>,
  private val role: PendingRole,
  private val createdBy: String?,
) {
  suspend operator fun invoke() {
    val now = System.currentTimeMillis()
    val nowIso = Instant.ofEpochMilli(now).toString()
    val occurredOn = SupabaseGroupRepository.millisToIsoDate(occurredOnMillis)
    // A note that is empty after trimming becomes null, so the local row and the RPC both carry
    // null rather than blank text.
    val cleanNote = note?.trim()?.takeIf { it.isNotEmpty() }

    // Allocations of zero or less produce nothing; with none left, the outbox is still drained and
    // the repository poked.
    allocations.filter { it.amountMinor > 0L }.forEach { alloc ->
      val from = if (role == PendingRole.RECEIVER) alloc.otherMemberId else alloc.myMemberId
      val to = if (role == PendingRole.RECEIVER) alloc.myMemberId else alloc.otherMemberId
      // One fresh id per allocation ties the local transaction, its participant key and the RPC's
      // p_id to the same record.
      val edgeId = UUID.randomUUID().toString()

      SupabaseGroupRepository.db.groupTransactionDao().upsert(
        GroupTransactionEntity(
          id = edgeId, groupId = alloc.groupId, description = null, category = null, payerMemberId = from,
          totalAmountMinor = alloc.amountMinor, note = cleanNote, occurredOn = occurredOn,
          createdAt = nowIso, createdBy = createdBy, kind = "settlement", settlementStatus = "confirmed",
          updatedAt = now, deletedAt = null,
        ),
      )

      // The receiving member is the only participant, and their share is the whole allocation
      // amount.
      SupabaseGroupRepository.db.groupTransactionParticipantDao().upsert(
        GroupTransactionParticipantEntity(
          id = GroupTransactionParticipantEntity.idOf(edgeId, to),
          transactionId = edgeId, memberId = to, shareMinor = alloc.amountMinor.toInt(),
          updatedAt = now, deletedAt = null,
        ),
      )

      OutboxSync.enqueueRpc(
        rpcName = "create_group_settlement",
        params = buildJsonObject {
          put("p_group_id", alloc.groupId)
          put("p_from_member", from)
          put("p_to_member", to)
          put("p_amount_minor", alloc.amountMinor)
          put("p_note", cleanNote)
          put("p_occurred_on", occurredOn)
          put("p_id", edgeId)
        },
        entityType = "group_transaction", entityId = edgeId,
      )
    }
    // Draining happens once, after every allocation has been queued.
    OutboxSync.drainOutbox()
    SupabaseGroupRepository.poke()
  }
}
