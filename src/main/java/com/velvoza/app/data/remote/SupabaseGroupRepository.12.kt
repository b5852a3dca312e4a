package com.velvoza.app.data.remote

import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.buildContactSummaries
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Profile emissions are combined only to trigger a rebuild; the profiles themselves are discarded.
 */
object SupabaseGroupRepository {

    // ── Contact Summaries ─────────────────────────────────────────────────────

    internal suspend fun queryContactSummaries(): List<ContactSummary> {
        val userId       = currentUserId()
        val friends      = SupabaseFriendRepository.friends.value
        val activeGroups = queryGroups(archived = false)
        val archived     = queryGroups(archived = true)
        // Archived groups are included, so their members and balances still count toward contact
        // summaries.
        val allGroups    = activeGroups + archived

        // Member and transaction rows are fetched once for all groups and split by groupId, rather
        // than queried group by group.
        val allMemberRows    = queryAllGroupMemberRows()
        val groupedMemberRows = allMemberRows.groupBy { it.groupId }
        // groupId → that group's members
        val allMembers = groupedMemberRows.mapValues { (_, mrs) -> mrs.map { it.toMember(friends, userId) } }
        // groupId → caller's member row id
        val callerMemberIds = allMemberRows
            .filter { it.profileId != null && it.profileId == userId }
            .associate { it.groupId to it.id }

        val allTxRows = queryAllGroupTransactions()
        val allTx     = allTxRows.groupBy { it.groupId }

        // A group with no members or transactions has no key in the grouped maps.
        return buildContactSummaries(userId, callerMemberIds, allGroups, allMembers, allTx, friends)
    }

    suspend fun loadContactSummaries(): List<ContactSummary> = queryContactSummaries()

    /**
     * Observes contact summaries, rebuilding whenever any of the Room tables or the friends list changes.
     */
    fun observeContactSummariesRoom(): Flow<List<ContactSummary>> = combine(
        db.groupDao().observeAllGroups(),
        db.groupMemberDao().observeAllMembers(),
        db.groupTransactionDao().observeAllTransactions(),
        db.groupTransactionParticipantDao().observeAllParticipants(),
        SupabaseFriendRepository.friends.combine(
            db.profileDao().observeAllProfiles(),
        ) { friends, profiles -> Pair(friends, profiles) },
    ) { groups, allMembers, allTx, allParticipants, pair ->
        val (friends, _) = pair
        // The user id is read again on every emission, so a change of signed-in user is seen on
        // the next table or friends change.
        val userId = currentUserId()

        val groupList = groups.map { it.toModel() }
        val membersByGroup = allMembers
            .groupBy { it.groupId }
            .mapValues { (_, mrs) -> mrs.map { it.toMember(friends, userId) } }
        // associate keeps the last row per groupId, so if the user had two member rows in one
        // group, only the later row's id is used.
        val myMemberIds = allMembers
            .filter { it.profileId == userId }
            .associate { it.groupId to it.id }
        val txByGroup = allTx.groupBy { it.groupId }

        buildContactSummaries(userId, myMemberIds, groupList, membersByGroup, txByGroup, friends)
    }

    fun observeContactSummaries(): Flow<List<ContactSummary>> = channelFlow {
        // collectLatest cancels the running combine each time the set of group ids changes and
        // starts a new one, so only the latest id set feeds summaries.
        db.groupDao().observeGroupIds().collectLatest { ids ->
            coroutineScope {
                // With no groups, one empty list is sent and no table is observed until an id
                // appears.
                if (ids.isEmpty()) {
                    send(emptyList())
                } else {
                    coroutineScope {
                        combine(
                            db.groupDao().observeAllGroups(),
                            db.groupMemberDao().observeAllMembers(),
                            db.groupTransactionDao().observeAllTransactions(),
                            db.groupTransactionParticipantDao().observeAllParticipants(),
                            SupabaseFriendRepository.friends.combine(
                                db.profileDao().observeAllProfiles(),
                            ) { friends, profiles -> Pair(friends, profiles) },
                        ) { groups, allMembers, allTx, allParticipants, pair ->
                            val (friends, _) = pair
                            val userId = currentUserId()

                            val groupList = groups.map { it.toModel() }
                            val membersByGroup = allMembers
                                .groupBy { it.groupId }
                                .mapValues { (_, mrs) -> mrs.map { it.toMember(friends, userId) } }
                            val myMemberIds = allMembers
                                .filter { it.profileId == userId }
                                .associate { it.groupId to it.id }
                            val txByGroup = allTx.groupBy { it.groupId }

                            buildContactSummaries(userId, myMemberIds, groupList, membersByGroup, txByGroup, friends)
                        }.collectLatest { send(it) }
                    }
                }
            }
        }
    }

    // ── Full Sync Payload ─────────────────────────────────────────────────────

    /** Rows for a full sync: groups, members, transactions, participants and shopping lists. */
    data class FullSyncPayload(
        val groups: List<GroupRow>,
        val members: List<GroupMemberRow>,
        val transactions: List<GroupTransactionRow>,
        val participants: List<GroupParticipantRow>,
        val shoppingLists: List<ShoppingListRow> = emptyList(),
        val shoppingListMembers: List<ShoppingListMemberRow> = emptyList(),
        val shoppingListItems: List<ShoppingListItemRow> = emptyList(),
    )

    /**
     * Fetches the [FullSyncPayload] for a full sync.
     */
    fun interface FullSyncFetcher {
        suspend fun fetch(): FullSyncPayload
    }

    /**
     * One group's rows (row, members, transactions, participants, and its shopping list(s)).
     * [group] may be null.
     */
    data class GroupDetailPayload(
        val group: GroupRow?,
        val members: List<GroupMemberRow>,
        val transactions: List<GroupTransactionRow>,
        val participants: List<GroupParticipantRow>,
        val shoppingLists: List<ShoppingListRow> = emptyList(),
        val shoppingListMembers: List<ShoppingListMemberRow> = emptyList(),
        val shoppingListItems: List<ShoppingListItemRow> = emptyList(),
    )

    fun interface GroupDetailFetcher {
        /**
         * The returned group may be null while member and transaction lists are still returned.
         */
        suspend fun fetch(groupId: String): GroupDetailPayload
    }

}
