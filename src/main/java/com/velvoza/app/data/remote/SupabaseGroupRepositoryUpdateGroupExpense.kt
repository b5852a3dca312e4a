/*
 * Applies an edit to a group expense locally and then queues the same edit for the server. The
 * transaction row is rewritten when it exists. Participant rows are upserted, and active
 * participants missing from the new list are tombstoned. The normalized fields go into an outbox
 * RPC keyed by the transaction id, and the outbox is drained before poke runs.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.sync.OutboxSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun SupabaseGroupRepository.updateGroupExpense(
    description: String,
    note: String?,
    occurredOnMillis: Long,
    transactionId: String,
    participants: List<GroupTransactionParticipant>,
    category: String?,
    payerMemberId: String,
    totalMinor: Long,
    splitType: String
) {
    val now = System.currentTimeMillis()
    val normalizedDescription = description.trim()
    // A note that is null or blank after trimming becomes null, so "  " is stored and sent as
    // null.
    val normalizedNote = note?.trim()?.takeIf { it.isNotEmpty() }
    val occurredOn = millisToIsoDate(occurredOnMillis)

    // 1. Локально — обновляем транзакцию
    val existingTx = db.groupTransactionDao().getById(transactionId)
    // A transaction missing locally is not created here, but its participants and the RPC are
    // still written.
    if (existingTx != null) {
        db.groupTransactionDao().upsert(
            existingTx.copy(
                description = normalizedDescription,
                category = category,
                payerMemberId = payerMemberId,
                totalAmountMinor = totalMinor,
                splitType = splitType,
                note = normalizedNote,
                occurredOn = occurredOn,
                updatedAt = now
            )
        )
    }

    // 2. Локально — handle participants

    val participantsList = participants.map { p ->
        GroupTransactionParticipantEntity(
            id = GroupTransactionParticipantEntity.idOf(transactionId, p.memberId),
            transactionId = transactionId,
            memberId = p.memberId,
            shareMinor = p.shareMinor,
            updatedAt = now,
            deletedAt = null
        )
    }
    // Ids come from idOf(transactionId, memberId), so an edit that keeps a member overwrites that
    // member's row and resets its deletedAt to null.
    db.groupTransactionParticipantDao().upsertAll(participantsList)

    // Tombstone old participants not in the new list
    val keepIds = participantsList.map { it.id }.toSet()
    // This is read after the upsert, so it includes the new rows too. With active A and B and a
    // new list of B and C, only A is tombstoned.
    val existingParticipantIds = db.groupTransactionParticipantDao().activeIds(transactionId)
    existingParticipantIds
        .filter { it !in keepIds }
        .forEach { id -> db.groupTransactionParticipantDao().tombstone(id, now) }

    // 3. Outbox — отправляем RPC
    val params = buildJsonObject {
        put("p_tx_id", transactionId)
        put("p_description", normalizedDescription)
        put("p_category", category)
        put("p_note", normalizedNote)
        put("p_total_minor", totalMinor)
        put("p_split_type", splitType)
        put("p_occurred_on", occurredOn)
        put("p_payer_member_id", payerMemberId)
        put("p_participants", participantsJson(participants))
    }
    OutboxSync.enqueueRpc(
        rpcName = "update_group_expense",
        params = params,
        entityType = "group_transaction",
        entityId = transactionId
    )
    OutboxSync.drainOutbox()
    poke()
}
