package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.data.PendingRole
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.sync.OutboxSync
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal object SupabaseGroupRepository {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and every later launch on
     * it. IO suits the database and network work these blocks do.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Writes the expense and its shares locally, queues the create RPC and tries to push it at once.
    internal suspend fun createGroupExpenseInternal(
        groupId: String,
        description: String,
        category: String,
        note: String?,
        totalMinor: Long,
        splitType: String,
        occurredOnMillis: Long,
        payerMemberId: String,
        participants: List<GroupTransactionParticipant>,
        createdBy: String
    ) {
        // The id is made on the device and sent as p_id, so the local row and the server row share
        // it, and a retried queued call carries the same id.
        val transactionId = UUID.randomUUID().toString()
        val trimmedDescription = description.trim()
        // A blank or whitespace-only note is stored and sent as null, never as an empty string.
        val trimmedNote = note?.trim()?.takeIf { it.isNotEmpty() }
        val occurredOn = millisToIsoDate(occurredOnMillis)
        val now = System.currentTimeMillis()
        val nowIso = Instant.ofEpochMilli(now).toString()

        getDb().groupTransactionDao().upsert(
            GroupTransactionEntity(
                id = transactionId, groupId = groupId, description = trimmedDescription,
                category = category, payerMemberId = payerMemberId, totalMinor = totalMinor,
                splitType = splitType, note = trimmedNote, occurredOn = occurredOn,
                createdAt = nowIso, createdBy = createdBy, type = "expense",
                null, null, now, null
            )
        )
        // The row id comes from the transaction and member pair, so a repeated upsert replaces
        // that member's share instead of adding a second row.
        getDb().groupTransactionParticipantDao().upsertAll(
            participants.map {
                GroupTransactionParticipantEntity(
                    id = GroupTransactionParticipantEntity.idOf(transactionId, it.memberId),
                    groupTransactionId = transactionId, groupMemberId = it.memberId,
                    shareMinor = it.shareMinor, now, null
                )
            }
        )

        val params = buildJsonObject {
            put("p_group_id", groupId)
            put("p_description", trimmedDescription)
            put("p_category", category)
            put("p_note", trimmedNote)
            put("p_total_minor", totalMinor)
            put("p_split_type", splitType)
            put("p_occurred_on", occurredOn)
            put("p_payer_member_id", payerMemberId)
            put("p_participants", participantsJson(participants))
            put("p_id", transactionId)
        }
        // Local rows are written before the call is queued, so they exist whatever the push
        // outcome.
        OutboxSync.enqueueRpc(
            rpc = "create_group_expense", params = params,
            entityType = "group_transaction", entityId = transactionId
        )
        OutboxSync.drainOutbox()
        poke()
    }

    fun updateGroupExpense(
        transactionId: String, description: String, category: String?, note: String?,
        totalMinor: Long, splitType: String, occurredOnMillis: Long,
        payerMemberId: String, participants: List<GroupTransactionParticipant>
    ) {
        // This returns before anything is written; callers cannot wait on or see the result.
        scope.launch {
            // An unknown id ends the work silently, with no local change and nothing queued.
            val previous = getDb().groupTransactionDao().getById(transactionId) ?: return@launch
            val trimmedDescription = description.trim()
            val trimmedNote = note?.trim()?.takeIf { it.isNotEmpty() }
            val occurredOn = millisToIsoDate(occurredOnMillis)
            val now = System.currentTimeMillis()
            // copy keeps id, groupId, createdAt and createdBy from the stored row; only the edited
            // fields and updatedAt change.
            getDb().groupTransactionDao().upsert(
                previous.copy(
                    description = trimmedDescription, category = category,
                    payerMemberId = payerMemberId, totalMinor = totalMinor,
                    splitType = splitType, note = trimmedNote, occurredOn = occurredOn,
                    updatedAt = now
                )
            )
            getDb().groupTransactionParticipantDao().upsertAll(
                participants.map {
                    GroupTransactionParticipantEntity(
                        id = GroupTransactionParticipantEntity.idOf(transactionId, it.memberId),
                        groupTransactionId = transactionId, groupMemberId = it.memberId,
                        shareMinor = it.shareMinor, now, null
                    )
                }
            )
            val params = buildJsonObject {
                put("p_id", transactionId)
                put("p_description", trimmedDescription)
                put("p_category", category)
                put("p_note", trimmedNote)
                put("p_total_minor", totalMinor)
                put("p_split_type", splitType)
                put("p_occurred_on", occurredOn)
                put("p_payer_member_id", payerMemberId)
                put("p_participants", participantsJson(participants))
            }
            OutboxSync.enqueueRpc("update_group_expense", params, "group_transaction", transactionId)
            OutboxSync.drainOutbox()
            poke()
        }
    }

    fun registerSettlement(role: PendingRole, allocations: List<SettlementAllocation>, note: String?, occurredOnMillis: Long) {
        // The user id is read on the caller's thread before launch, so the user at call time is
        // recorded.
        val uid = currentUserId()
        scope.launch {
            registerSettlementInternal(groupId = role.groupId, role = role, allocations = allocations,
                note = note, recordedBy = uid, occurredOnMillis = occurredOnMillis)
        }
    }

    fun registerSettlementByCreator(groupId: String, fromMemberId: String, toMemberId: String,
                                     amountMinor: Long, note: String?, occurredOnMillis: Long) {
        val uid = currentUserId()
        scope.launch {
            registerSettlementByCreatorInternal(groupId = groupId, fromMemberId = fromMemberId,
                toMemberId = toMemberId, amountMinor = amountMinor, note = note,
                recordedBy = uid, occurredOnMillis = occurredOnMillis)
        }
    }

    suspend fun resolveNotificationGroupId(settlementTxId: String?, transactionId: String?): String? {
        return withContext(Dispatchers.IO) {
            // settlementTxId wins when both are given; both null gives null without a lookup.
            val id = settlementTxId ?: transactionId ?: return@withContext null
            getDb().groupTransactionDao().getById(id)?.groupId
        }
    }

}
