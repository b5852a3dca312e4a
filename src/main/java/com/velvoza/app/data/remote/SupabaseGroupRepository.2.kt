package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.mapper.toEntity

object SupabaseGroupRepository {

    interface GroupDetailFetcher {
        suspend fun fetch(groupId: String): GroupDetailPayload
    }

    interface FullSyncFetcher {
        suspend fun fetch(): FullSyncPayload
    }

    internal var groupDetailFetcher: GroupDetailFetcher

    internal var fullSyncFetcher: FullSyncFetcher

    /**
     * Writes the fetched group and its related rows into the local database and tombstones
     * local rows that the remote no longer returns. Failures are logged and swallowed.
     */
    internal suspend fun refreshGroupDetail(groupId: String, fetcher: GroupDetailFetcher) {
        runCatching {
            val p = fetcher.fetch(groupId)
            // One timestamp is shared by every upsert and tombstone in this refresh, so all rows
            // touched by one pull carry the same time.
            val now = System.currentTimeMillis()

            // Skip remote rows that still have an unresolved outbox entry, so the pull does
            // not overwrite local changes that have not been pushed yet.
            val pendingTxIds = db.outboxDao().unresolvedEntityIds("group_transaction").toSet()

            // A null group leaves the group row alone, but everything below still runs. An empty
            // member or transaction list therefore tombstones every active local row of this group
            // that has no unresolved outbox entry.
            p.group?.let { db.groupDao().upsert(it.toEntity(now)) }
            db.groupMemberDao().upsertAll(p.members.map { it.toEntity(now) })
            db.groupTransactionDao().upsertAll(
                p.transactions
                    .filter { it.id !in pendingTxIds }
                    .map { it.toEntity(now) },
            )
            db.groupTransactionParticipantDao().upsertAll(
                p.participants
                    .filter { it.transactionId !in pendingTxIds }
                    .map { it.toEntity(now) },
            )

            // Reconcile-on-refresh: tombstone local rows the remote no longer has.
            // Transactions with an unresolved outbox entry are left untouched.
            val remoteMemberIds = p.members.map { it.id }.toSet()
            // Members have no outbox check, so any active local member missing from the payload is
            // tombstoned.
            val localActiveMemberIds = db.groupMemberDao().activeIds(groupId)
            (localActiveMemberIds - remoteMemberIds).forEach {
                db.groupMemberDao().tombstone(it, now)
            }

            val remoteTxIds = p.transactions.map { it.id }.toSet()
            val localActiveTxIds = db.groupTransactionDao().activeIds(groupId)
            (localActiveTxIds - remoteTxIds - pendingTxIds).forEach {
                db.groupTransactionDao().tombstone(it, now)
            }

            // Only transactions the remote returned are checked here. Participants of transactions
            // tombstoned above keep their active state.
            p.transactions.forEach { tx ->
                if (tx.id in pendingTxIds) return@forEach
                // Remote participant ids are built with idOf so they match the form of the local
                // ids they are subtracted from.
                val remoteParticipantIds = p.participants
                    .filter { it.transactionId == tx.id }
                    .map { GroupTransactionParticipantEntity.idOf(it.transactionId, it.memberId) }
                    .toSet()
                val localParticipantIds = db.groupTransactionParticipantDao().activeIds(tx.id)
                (localParticipantIds - remoteParticipantIds).forEach {
                    db.groupTransactionParticipantDao().tombstone(it, now)
                }
            }

            // Shopping lists and items with an unresolved outbox entry are neither
            // overwritten nor tombstoned.
            val pendingShoppingListIds = db.outboxDao().unresolvedEntityIds("shopping_list").toSet()
            val pendingShoppingListItemIds = db.outboxDao().unresolvedEntityIds("shopping_list_item").toSet()

            db.shoppingListDao().upsertAll(
                p.shoppingLists.filter { it.id !in pendingShoppingListIds }.map { it.toEntity(now) },
            )
            db.shoppingListMemberDao().upsertAll(
                p.shoppingListMembers.filter { it.listId !in pendingShoppingListIds }.map { it.toEntity(now) },
            )
            db.shoppingListItemDao().upsertAll(
                p.shoppingListItems.filter { it.id !in pendingShoppingListItemIds }.map { it.toEntity(now) },
            )

            val remoteListIds = p.shoppingLists.map { it.id }.toSet()
            (db.shoppingListDao().activeIds(groupId) - remoteListIds - pendingShoppingListIds).forEach {
                db.shoppingListDao().tombstone(it, now)
            }
            // Members and items of lists tombstoned above are not visited, because this loop only
            // walks lists the remote returned.
            p.shoppingLists.forEach { list ->
                val listId = list.id
                // Lists with an unresolved outbox entry keep their local members and items.
                if (listId in pendingShoppingListIds) return@forEach
                val remoteMemberIds = p.shoppingListMembers.filter { m -> m.listId == listId }.map { it.id }.toSet()
                (db.shoppingListMemberDao().activeIds(listId) - remoteMemberIds).forEach {
                    db.shoppingListMemberDao().tombstone(it, now)
                }

                // Items with their own unresolved outbox entry are kept even when their list is
                // not pending.
                val remoteItemIds = p.shoppingListItems
                    .filter { it.listId == listId }
                    .map { it.id }
                    .toSet()
                (db.shoppingListItemDao().activeIds(listId) - remoteItemIds - pendingShoppingListItemIds).forEach {
                    db.shoppingListItemDao().tombstone(it, now)
                }
            }
        }.onFailure { e ->
            Log.w("VelvozaGroups", "refreshGroupDetail failed", e)
        }
    }

    suspend fun refreshAllGroupsIntoRoom() {
        // Uses whatever fullSyncFetcher holds at call time, so reassigning it changes this path.
        refreshAllGroupsIntoRoom(fullSyncFetcher)
    }
}
