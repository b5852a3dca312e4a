/*
 * Records a settlement entered by the group creator locally first, then queues it for the server.
 * It upserts a transaction row (payer fromMemberId, kind "settlement", already confirmed) and one
 * participant row giving toMemberId the whole amount. It then enqueues an RPC with the same id,
 * drains the outbox and pokes the repository.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.sync.OutboxSync
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Offline-first execution for [SupabaseGroupRepository.registerSettlementByCreator].
 */
internal suspend fun registerSettlementByCreator(
    fromMemberId: String,
    toMemberId: String,
    amountMinor: Long,
    groupId: String,
    occurredOnMillis: Long,
    note: String?,
    createdBy: String?,
) {
    // One timestamp serves as createdAt, confirmedAt and updatedAt, so all three match
    // exactly.
    val now = System.currentTimeMillis()
    val nowIso = Instant.ofEpochMilli(now).toString()
    val occurredOn = SupabaseGroupRepository.millisToIsoDate(occurredOnMillis)
    // A blank or whitespace-only note becomes null, for example "  " → null, so the local
    // description and p_note carry the same value.
    val cleanNote = note?.trim()?.takeIf { it.isNotEmpty() }
    // The client-generated id is shared by both local rows and sent as p_id, so the server record
    // matches the local one.
    val id = UUID.randomUUID().toString()
    SupabaseGroupRepository.db.groupTransactionDao().upsert(
        GroupTransactionEntity(
            id = id,
            groupId = groupId,
            payerMemberId = fromMemberId,
            totalAmountMinor = amountMinor,
            splitType = null,
            description = cleanNote,
            occurredOn = occurredOn,
            createdAt = nowIso,
            createdBy = createdBy,
            kind = "settlement",
            settlementStatus = "confirmed",
            confirmedAt = nowIso,
            updatedAt = now,
            deletedAt = null,
        ),
    )
    // The participant id is derived from the transaction id and the recipient via idOf.
    SupabaseGroupRepository.db.groupTransactionParticipantDao().upsert(
        GroupTransactionParticipantEntity(
            id = GroupTransactionParticipantEntity.idOf(id, toMemberId),
            transactionId = id,
            memberId = toMemberId,
            shareMinor = amountMinor.toInt(),
            updatedAt = now,
            deletedAt = null,
        ),
    )
    val payload = buildJsonObject {
        put("p_group_id", groupId)
        put("p_from_member", fromMemberId)
        put("p_to_member", toMemberId)
        put("p_amount_minor", amountMinor)
        put("p_note", cleanNote)
        put("p_occurred_on", occurredOn)
        put("p_id", id)
    }
    // The RPC is enqueued before drainOutbox runs, so that drain already covers this settlement.
    OutboxSync.enqueueRpc("create_group_settlement_by_creator", payload, "group_transaction", id)
    OutboxSync.drainOutbox()
    SupabaseGroupRepository.poke()
}
