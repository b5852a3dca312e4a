package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.mapper.toEntity

object SupabaseGroupRepository {

    private const val ENTITY_GROUP_TRANSACTION = "group_transaction"
    private const val ENTITY_SHOPPING_LIST = "shopping_list"
    private const val ENTITY_SHOPPING_LIST_ITEM = "shopping_list_item"

    fun interface FullSyncFetcher {
        suspend fun fetch(): FullSyncPayload
    }

    // Fetches a full payload, upserts it into the local database and tombstones local rows
    // that the payload no longer lists. Failures are logged, not thrown.
    internal suspend fun refreshAllGroupsIntoRoom(fetcher: FullSyncFetcher) {
        runCatching {
            val payload = fetcher.fetch()
            val now = System.currentTimeMillis()
            // Rows with unresolved outbox entries keep their local state
            val pendingTransactionIds = db.outboxDao().unresolvedEntityIds(
                ENTITY_GROUP_TRANSACTION
            ).toSet()
            db.groupDao().upsertAll(payload.groups.map { it.toEntity(now) })
            db.groupMemberDao().upsertAll(payload.members.map { it.toEntity(now) })
            db.groupTransactionDao().upsertAll(payload.transactions.filter { it.id !in pendingTransactionIds }.map { it.toEntity(now) })
            db.groupTransactionParticipantDao().upsertAll(payload.participants.filter { it.transactionId !in pendingTransactionIds }.map { it.toEntity(now) })
            val fetchedGroupIds = payload.groups.map { it.id }.toSet()
            db.groupDao().activeIds().minus(fetchedGroupIds).forEach { db.groupDao().tombstone(it, now) }
            val fetchedMemberIds = payload.members.map { it.id }.toSet()
            db.groupMemberDao().allActiveIds().minus(fetchedMemberIds).forEach { db.groupMemberDao().tombstone(it, now) }
            val fetchedTransactionIds = payload.transactions.map { it.id }.toSet()
            db.groupTransactionDao().allActiveIds().minus(fetchedTransactionIds).minus(pendingTransactionIds).forEach { db.groupTransactionDao().tombstone(it, now) }
            val participantsByTransaction = payload.participants.groupBy { it.transactionId }
            payload.transactions.forEach { tx ->
                if (tx.id in pendingTransactionIds) return@forEach
                val expectedParticipantIds = participantsByTransaction[tx.id].orEmpty()
                    .map { GroupTransactionParticipantEntity.idOf(it.transactionId, it.memberId) }
                    .toSet()
                db.groupTransactionParticipantDao().activeIds(tx.id)
                    .minus(expectedParticipantIds)
                    .forEach { db.groupTransactionParticipantDao().tombstone(it, now) }
            }
            val pendingListIds = db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST).toSet()
            val pendingListItemIds = db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST_ITEM).toSet()
            db.shoppingListDao().upsertAll(payload.shoppingLists.filter { it.id !in pendingListIds }.map { it.toEntity(now) })
            db.shoppingListMemberDao().upsertAll(payload.shoppingListMembers.filter { it.listId !in pendingListIds }.map { it.toEntity(now) })
            db.shoppingListItemDao().upsertAll(payload.shoppingListItems.filter { it.id !in pendingListItemIds }.map { it.toEntity(now) })
            db.shoppingListDao().allActiveIds().minus(payload.shoppingLists.map { it.id }.toSet()).minus(pendingListIds).forEach { db.shoppingListDao().tombstone(it, now) }
            // Member ids start with their list id before the ':'
            db.shoppingListMemberDao().allActiveIds().minus(payload.shoppingListMembers.map { it.id }.toSet())
                .filter { it.substringBefore(":") !in pendingListIds }
                .forEach { db.shoppingListMemberDao().tombstone(it, now) }
            db.shoppingListItemDao().allActiveIds().minus(payload.shoppingListItems.map { it.id }.toSet()).minus(pendingListItemIds).forEach { db.shoppingListItemDao().tombstone(it, now) }
        }.onFailure { e ->
            Log.w("VelvozaGroups", "refreshAllGroupsIntoRoom failed", e)
        }
    }
}
