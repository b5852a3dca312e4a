/*
 * Keeps group data in step between the Supabase backend and the local Room database, and exposes
 * it to the UI as flows and fire-and-forget actions. Room-backed observers combine DAO flows with
 * the friends list and map entities to domain objects on every emission. The two refresh routines
 * pull a remote payload, upsert it, and tombstone local rows the payload lacks, but skip rows that
 * have an unresolved outbox entry or were written locally after the refresh began. Realtime is
 * reference-counted per group, with one global subscription guarded by flags; table handlers are
 * registered with RealtimeRouter at most once. Most write methods launch on the shared IO scope
 * and return at once, delegating to the top-level functions imported under run* aliases, while
 * expense creation writes Room first, queues an outbox RPC, drains it and pokes observers.
 */
package com.velvoza.app.data.remote

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend
import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.data.PendingRole
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.buildContactSummaries
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.mapper.GroupMapper
import com.velvoza.app.data.local.mapper.ShoppingListMapper
import com.velvoza.app.data.local.mapper.toDomain
import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.netForMember
import com.velvoza.app.data.remote.addGroupMember as runAddGroupMember
import com.velvoza.app.data.remote.addShoppingListItem as runAddShoppingListItem
import com.velvoza.app.data.remote.convertShoppingList as runConvertShoppingList
import com.velvoza.app.data.remote.createGroupExpense as runGroupExpenseCreation
import com.velvoza.app.data.remote.createShoppingList as runCreateShoppingList
import com.velvoza.app.data.remote.deleteGroupTransaction as runDeleteGroupTransaction
import com.velvoza.app.data.remote.deleteShoppingListItem as runDeleteShoppingListItem
import com.velvoza.app.data.remote.registerSettlementByCreator as registerSettlementByCreatorInternal
import com.velvoza.app.data.remote.setArchived as runSetArchived
import com.velvoza.app.data.remote.setGroupPermissions as runSetGroupPermissions
import com.velvoza.app.data.remote.startGroupDetailRealtime as runGroupDetailRealtime
import com.velvoza.app.data.remote.stopGlobalGroupRealtime as runStopGlobalGroupRealtime
import com.velvoza.app.data.remote.stopGroupDetailRealtime as runStopGroupDetailRealtime
import com.velvoza.app.data.remote.toggleShoppingListItem as runToggleShoppingListItem
import com.velvoza.app.data.remote.updateGroupExpense as runUpdateGroupExpense
import com.velvoza.app.data.sync.OutboxSync
import com.velvoza.app.data.sync.RealtimeRouter
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.isSupportedCurrency
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.realtime.RealtimeChannel
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * A singleton, so the scope, the subscription maps, the flags and lastError are process-wide state
 * shared by every caller.
 */
object SupabaseGroupRepository {

    private const val TAG = "VelvozaGroups"

    /**
     * Entity-type keys for outbox entries; unresolvedEntityIds is queried with these same strings,
     * so an entry queued under another string would not protect its row from being overwritten or
     * tombstoned by a refresh.
     */
    private const val ENTITY_GROUP_TRANSACTION = "group_transaction"
    private const val ENTITY_SHOPPING_LIST = "shopping_list"
    private const val ENTITY_SHOPPING_LIST_ITEM = "shopping_list_item"

    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the scope or its
     * siblings, so one failed background write does not stop later ones; Dispatchers.IO suits the
     * network and database calls made here.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Atomic, so coroutines on the IO scope can increment it concurrently and still each get a
     * distinct value.
     */
    internal val channelSeq = AtomicInteger(0)
    /**
     * Captured once when the object is initialised, so a later change of the device time zone does
     * not affect millisToIsoDate.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    /**
     * Emits a Unit tick whenever local data changes, so observers can refresh right away.
     */
    internal val localPokes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * With no replay and one extra buffer slot, tryEmit never suspends; when the slot is already
     * full the new tick is dropped, which loses nothing because the pending tick already signals
     * that something changed.
     */
    internal fun poke() { localPokes.tryEmit(Unit) }

    /**
     * Read from the auth session on every call; null while nobody is signed in.
     */
    fun currentUserId(): String? = supabase.auth.currentUserOrNull()?.id

    // ── Group Read ───────────────────────────────────────────────────────────

    internal var groupDetailFetcher: GroupDetailFetcher = object : GroupDetailFetcher {
        // The default source hits the network through fetchGroupDetailPayload; since the field is
        // an internal var, refreshGroupDetail can be driven by another payload source without
        // changing its merge logic.
        override suspend fun fetch(groupId: String): GroupDetailPayload = fetchGroupDetailPayload(groupId)
    }

    /**
     * Default full-sync source, replaceable in the same way as groupDetailFetcher.
     */
    internal var fullSyncFetcher: FullSyncFetcher = SupabaseGroupRepositoryFullSyncFetcher

    /**
     * A getter, so every access reads LocalDatabase.db again instead of caching the instance in
     * this object.
     */
    internal val db: VelvozaDb get() = LocalDatabase.db

    /**
     * Emits null whenever the DAO returns no row for the id; mapping happens on every emission.
     */
    fun observeGroupRoom(groupId: String): Flow<Group?> =
        db.groupDao().observeGroupById(groupId).map { it?.let(GroupMapper::toDomain) }

    /**
     * combine waits until all three flows have emitted once, then remaps on any change;
     * currentUserId() is read at mapping time, so a sign-in change shows up on the next emission
     * of any source.
     */
    fun observeGroupMembersRoom(groupId: String): Flow<List<GroupMember>> = combine(
        db.groupMemberDao().observeGroupMembers(groupId),
        SupabaseFriendRepository.friends,
        db.profileDao().observeAllProfiles()
    ) { entities, friends, profiles -> GroupMapper.groupMembersToDomain(entities, friends, profiles, currentUserId()) }

    /**
     * Participants are loaded once for the whole group and grouped by transaction id; a
     * transaction with no participant rows still appears, mapped with an empty participant list.
     */
    fun observeGroupTransactionsRoom(groupId: String): Flow<List<GroupTransaction>> = combine(
        db.groupTransactionDao().observeGroupTransactions(groupId),
        db.groupTransactionParticipantDao().observeParticipantsForGroup(groupId)
    ) { txs, parts ->
        val partsByTx = parts.groupBy { it.transactionId }
        // Lookup by tx.id keeps each transaction matched with only its own shares.
        txs.map { tx -> GroupMapper.transactionToDomain(tx, partsByTx[tx.id].orEmpty()) }
    }

    /**
     * When set, replaces the signed-in user in balanceUserId.
     */
    internal var currentUserIdOverrideForTest: String? = null

    // The test override wins over the signed-in user.
    internal fun balanceUserId(): String? = currentUserIdOverrideForTest ?: currentUserId()

    /**
     * The user id is read once, when this flow is built, so a flow created before sign-in keeps
     * querying with the id it had at that moment.
     */
    fun observeGroupsRoom(): Flow<List<Group>> =
        db.groupDao().observeActiveGroups(balanceUserId() ?: "").map { it.map(GroupMapper::toDomain) }

    fun observeArchivedGroupsRoom(): Flow<List<Group>> =
        db.groupDao().observeArchivedGroups(balanceUserId() ?: "").map { it.map(GroupMapper::toDomain) }

    /**
     * Balances for every group are recomputed from the three complete tables whenever any of them
     * emits; the arithmetic lives in the overload that takes the three lists.
     */
    fun observeGroupBalancesRoom(): Flow<Map<String, GroupBalance>> = combine(
        db.groupTransactionDao().observeAllTransactions(),
        db.groupTransactionParticipantDao().observeAllParticipants(),
        db.groupMemberDao().observeAllMembers()
    ) { txs, parts, members ->
        observeGroupBalancesRoom(txs, parts, members)
    }

    /**
     * Built from every row observeAllGroups returns; should two rows share an id, associate keeps
     * the last.
     */
    fun observeGroupNamesRoom(): Flow<Map<String, String>> =
        db.groupDao().observeAllGroups().map { groups -> groups.associate { it.id to it.name } }

    /**
     * Recomputed whenever this group's members or the friends list change; which friends qualify
     * is decided by candidateFriends.
     */
    fun observeGroupCandidateFriendsRoom(groupId: String): Flow<List<Friend>> = combine(
        db.groupMemberDao().observeGroupMembers(groupId),
        SupabaseFriendRepository.friends
    ) { members, friends -> candidateFriends(members, friends) }

    /**
     * Members and items for the whole group are fetched in one query each and split per list; for
     * example, with lists A and B and items only for A, B still maps with an empty item list.
     */
    fun observeShoppingListsRoom(groupId: String): Flow<List<ShoppingList>> = combine(
        db.shoppingListDao().observeActiveLists(groupId),
        db.shoppingListMemberDao().observeMembersForGroup(groupId),
        db.shoppingListItemDao().observeItemsForGroup(groupId)
    ) { lists, members, items ->
        val membersByList = members.groupBy { it.listId }
        val itemsByList = items.groupBy { it.listId }
        // Lists are mapped in the order observeActiveLists returns them.
        lists.map { ShoppingListMapper.listToDomain(it, membersByList[it.id].orEmpty(), itemsByList[it.id].orEmpty()) }
    }

    /**
     * Emits null when the list row is absent, even if member or item rows for that id still exist.
     */
    fun observeShoppingListRoom(listId: String): Flow<ShoppingList?> = combine(
        db.shoppingListDao().observeList(listId),
        db.shoppingListMemberDao().observeMembersForList(listId),
        db.shoppingListItemDao().observeItemsForList(listId)
    ) { list, members, items ->
        list?.let { ShoppingListMapper.listToDomain(it, members, items) }
    }

    /**
     * Maps a transaction id to the list it was converted from; if two links name the same
     * transaction, associate keeps the last.
     */
    fun observeListIdByTransaction(groupId: String): Flow<Map<String, String>> =
        db.shoppingListDao().observeTransactionLinks(groupId).map { links ->
            links.associate { it.transactionId to it.listId }
        }

    // ── Realtime ─────────────────────────────────────────────────────────────
    // Subscription bookkeeping: reference counts, channels and jobs per subscribed group,
    // plus the channels and jobs of the global subscription.

    // Number of open detail subscriptions per group; realtime is started on the first
    // and stopped when the count drops to zero.
    internal val groupSubRefs = HashMap<String, Int>()
    /**
     * Keyed by group id, like groupSubRefs.
     */
    internal val groupSubChannels = HashMap<String, List<RealtimeChannel>>()
    internal val groupSubJobs = HashMap<String, List<Job>>()

    // Channels and jobs of the global realtime subscription, released by stopGlobalGroupRealtime.
    internal var globalChannels: List<RealtimeChannel> = emptyList()
    internal var globalJobs: List<Job> = emptyList()

    private var globalStarted = false
    /**
     * stopGlobalGroupRealtime does not clear this, so after a stop and a new start the handlers
     * are not registered a second time.
     */
    private var handlersRegistered = false

    /**
     * ignoreUnknownKeys lets realtime records that carry extra columns still decode into the row
     * classes.
     */
    private val realtimeJson = Json { ignoreUnknownKeys = true }

    /**
     * Compose snapshot state, so composables that read it recompose when it changes; only code in
     * this module can assign it.
     */
    var lastError: String? by mutableStateOf(null)
        internal set

    fun clearError() {
        lastError = null
    }

    /**
     * Uses whatever groupDetailFetcher holds at call time.
     */
    suspend fun refreshGroupDetail(groupId: String) {
        refreshGroupDetail(groupId, groupDetailFetcher)
    }

    /**
     * Writes the fetched group and its related rows into the local database and tombstones
     * local rows that the remote no longer returns. Failures are logged and swallowed.
     */
    internal suspend fun refreshGroupDetail(groupId: String, fetcher: GroupDetailFetcher) {
        // An exception from the fetch or any DAO call stops the refresh where it happens; writes
        // already made stay in place and the failure is only logged.
        runCatching {
            // Rows whose updatedAt is at or after this value count as newer than the payload in
            // every writtenSince check below.
            val started = System.currentTimeMillis()
            // Read before the fetch: a write pending or in flight when it begins may be sent while it
            // runs, and then its row is neither in the payload nor unresolved afterwards.
            val txBefore = unresolvedGroupTxIds()
            val listsBefore = unresolvedShoppingListIds()
            val itemsBefore = unresolvedShoppingItemIds()
            val payload = fetcher.fetch(groupId)
            // Rows written locally since the refresh started (an add or a delete sent meanwhile) are
            // newer than its payload: like rows with an unresolved outbox entry, they are neither
            // overwritten nor tombstoned.
            // One timestamp is shared by every upsert and tombstone in this refresh, so all rows
            // touched by one pull carry the same time.
            val now = System.currentTimeMillis()

            // Skip remote rows that had or still have an unresolved outbox entry, so the pull does
            // not overwrite local changes that had not been pushed when it began.
            val pendingTxIds = db.outboxDao().unresolvedEntityIds(ENTITY_GROUP_TRANSACTION).toSet() + txBefore +
                writtenSince(started, payload.transactions.map { it.id }) {
                    // A missing local row yields null, which writtenSince treats as 0 and
                    // therefore as older than the refresh.
                    db.groupTransactionDao().getById(it)?.updatedAt
                }

            // Upserted only when the payload has a group row; when it is null the local group is
            // left as it was, since this routine never tombstones the group itself.
            payload.group?.let { db.groupDao().upsert(it.toEntity(now)) }
            // Members are upserted without any outbox or written-since filter.
            db.groupMemberDao().upsertAll(payload.members.map { it.toEntity(now) })
            // For example, with remote transactions t1 and t2 and t2 in pendingTxIds, only t1 is
            // written.
            db.groupTransactionDao().upsertAll(
                payload.transactions
                    .filter { it.id !in pendingTxIds }
                    .map { it.toEntity(now) },
            )
            // Shares follow their transaction: a pending transaction keeps every local participant
            // row unchanged.
            db.groupTransactionParticipantDao().upsertAll(
                payload.participants
                    .filter { it.transactionId !in pendingTxIds }
                    .map { it.toEntity(now) },
            )

            // Reconcile-on-refresh: tombstone local rows the remote no longer has.
            // Transactions with an unresolved outbox entry are left untouched.
            val remoteMemberIds = payload.members.map { it.id }.toSet()
            // Limited to this group's active members, and unlike transactions there is no pending
            // or written-since guard.
            val localActiveMemberIds = db.groupMemberDao().activeIds(groupId)
            (localActiveMemberIds - remoteMemberIds).forEach {
                db.groupMemberDao().tombstone(it, now)
            }

            // Example: local active {a, b, c}, remote {a}, b pending; c is tombstoned unless its
            // updatedAt is at or after started.
            val remoteTxIds = payload.transactions.map { it.id }.toSet()
            // Checked here, not only in pendingTxIds, so a row added while this refresh writes is kept.
            val localActiveTxIds = db.groupTransactionDao().activeIds(groupId)
            (localActiveTxIds - remoteTxIds - pendingTxIds - writtenSince(started, localActiveTxIds) { db.groupTransactionDao().getById(it)?.updatedAt }).forEach {
                db.groupTransactionDao().tombstone(it, now)
            }

            // Only transactions present in the payload have their participants reconciled; a
            // transaction tombstoned above keeps its participant rows.
            payload.transactions.forEach { tx ->
                if (tx.id in pendingTxIds) return@forEach
                // idOf builds the same key used for local participant ids (also in
                // createGroupExpenseInternal), so the set difference compares matching ids.
                val remoteParticipantIds = payload.participants
                    .filter { it.transactionId == tx.id }
                    .map { GroupTransactionParticipantEntity.idOf(it.transactionId, it.memberId) }
                    .toSet()
                // Only this transaction's active participants are candidates, and each one the
                // payload lacks is tombstoned.
                val localParticipantIds = db.groupTransactionParticipantDao().activeIds(tx.id)
                (localParticipantIds - remoteParticipantIds).forEach {
                    db.groupTransactionParticipantDao().tombstone(it, now)
                }
            }

            // Shopping lists and items with an unresolved outbox entry are neither
            // overwritten nor tombstoned.
            val pendingShoppingListIds = db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST).toSet() + listsBefore
            // Items get their own pending set that includes items written since started, so a
            // locally edited item is kept even when its list is not pending.
            val pendingShoppingListItemIds = db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST_ITEM).toSet() + itemsBefore +
                writtenSince(started, payload.shoppingListItems.map { it.id }) {
                    db.shoppingListItemDao().getById(it)?.updatedAt
                }

            // Lists are excluded only by the outbox and pre-fetch sets; the written-since check
            // for lists is applied at tombstoning.
            db.shoppingListDao().upsertAll(
                payload.shoppingLists.filter { it.id !in pendingShoppingListIds }.map { it.toEntity(now) },
            )
            // Members of a pending list are not overwritten, so local membership changes survive
            // until the outbox entry resolves.
            db.shoppingListMemberDao().upsertAll(
                payload.shoppingListMembers.filter { it.listId !in pendingShoppingListIds }.map { it.toEntity(now) },
            )
            db.shoppingListItemDao().upsertAll(
                payload.shoppingListItems.filter { it.id !in pendingShoppingListItemIds }.map { it.toEntity(now) },
            )

            // Only lists of this group are candidates for tombstoning.
            val remoteListIds = payload.shoppingLists.map { it.id }.toSet()
            val localListIds = db.shoppingListDao().activeIds(groupId)
            (localListIds - remoteListIds - pendingShoppingListIds - writtenSince(started, localListIds) { db.shoppingListDao().getById(it)?.updatedAt }).forEach {
                db.shoppingListDao().tombstone(it, now)
            }
            payload.shoppingLists.forEach { list ->
                val listId = list.id
                // Lists with an unresolved outbox entry keep their local members and items.
                if (listId in pendingShoppingListIds) return@forEach
                // Compared by the rows' own id field against the list's active local member ids.
                val remoteMemberIds = payload.shoppingListMembers.filter { m -> m.listId == listId }.map { it.id }.toSet()
                (db.shoppingListMemberDao().activeIds(listId) - remoteMemberIds).forEach {
                    db.shoppingListMemberDao().tombstone(it, now)
                }

                // Items with their own unresolved outbox entry, or written since the refresh started,
                // are kept even when their list is not pending.
                val remoteItemIds = payload.shoppingListItems
                    .filter { it.listId == listId }
                    .map { it.id }
                    .toSet()
                // Example: local items {i1, i2, i3}, remote {i1}, i2 pending; i3 is tombstoned
                // unless written since started.
                val localItemIds = db.shoppingListItemDao().activeIds(listId)
                (localItemIds - remoteItemIds - pendingShoppingListItemIds - writtenSince(started, localItemIds) { db.shoppingListItemDao().getById(it)?.updatedAt }).forEach {
                    db.shoppingListItemDao().tombstone(it, now)
                }
            }
        }.onFailure { e ->
            Log.w(TAG, "refreshGroupDetail failed", e)
        }
    }

    /**
     * Reads one group's rows: the group, its members and transactions, the participants of those
     * transactions, and its shopping lists with their members and items.
     */
    private suspend fun fetchGroupDetailPayload(groupId: String): GroupDetailPayload {
        // Transactions and lists are fetched first because their ids feed the participant,
        // list-member and item queries; all queries run one after another.
        val transactions = supabase.from("group_transactions").select(Columns.ALL) {
            filter { eq("group_id", groupId) }
        }.decodeList<GroupTransactionRow>()
        // Lists are read for the whole group, including any that are archived or converted, as the
        // server returns them.
        val lists = supabase.from("shopping_lists").select(Columns.ALL) {
            filter { eq("group_id", groupId) }
        }.decodeList<ShoppingListRow>()
        // firstOrNull leaves group null when the query returns no row, which refreshGroupDetail
        // then leaves untouched.
        return GroupDetailPayload(
            group = supabase.from("groups").select(Columns.ALL) {
                filter { eq("id", groupId) }
            }.decodeList<GroupRow>().firstOrNull(),
            members = supabase.from("group_members").select(Columns.ALL) {
                filter { eq("group_id", groupId) }
            }.decodeList<GroupMemberRow>(),
            transactions = transactions,
            participants = supabase.from("group_transaction_participants").select(Columns.ALL) {
                // Participants are limited to the transactions just fetched, so shares of other
                // groups are not read.
                filter { isIn("transaction_id", transactions.map { it.id }) }
            }.decodeList<GroupParticipantRow>(),
            shoppingLists = lists,
            shoppingListMembers = supabase.from("shopping_list_members").select(Columns.ALL) {
                filter { isIn("list_id", lists.map { it.id }) }
            }.decodeList<ShoppingListMemberRow>(),
            shoppingListItems = supabase.from("shopping_list_items").select(Columns.ALL) {
                filter { isIn("list_id", lists.map { it.id }) }
            }.decodeList<ShoppingListItemRow>(),
        )
    }

    /**
     * Uses whatever fullSyncFetcher holds at call time.
     */
    suspend fun refreshAllGroupsIntoRoom() {
        refreshAllGroupsIntoRoom(fullSyncFetcher)
    }

    // Fetches a full payload, upserts it into the local database and tombstones local rows
    // that the payload no longer lists. Failures are logged, not thrown.
    internal suspend fun refreshAllGroupsIntoRoom(fetcher: FullSyncFetcher) {
        // Same failure handling as refreshGroupDetail: logged, never thrown, partial writes kept.
        runCatching {
            // Rows written locally since the refresh started are newer than its payload and are
            // not tombstoned as missing.
            val started = System.currentTimeMillis()
            // Read before the fetch, so writes sent while it runs are not tombstoned as missing.
            val txBefore = unresolvedGroupTxIds()
            val listsBefore = unresolvedShoppingListIds()
            val itemsBefore = unresolvedShoppingItemIds()
            val payload = fetcher.fetch()
            // One timestamp for every upsert and tombstone of this pull.
            val now = System.currentTimeMillis()
            // Rows with unresolved outbox entries, or written since the refresh started, keep their local state
            val pendingTransactionIds = db.outboxDao().unresolvedEntityIds(
                ENTITY_GROUP_TRANSACTION
            ).toSet() + txBefore + writtenSince(started, payload.transactions.map { it.id }) {
                // A missing row gives null, treated as 0 and so as older than started.
                db.groupTransactionDao().getById(it)?.updatedAt
            }
            // Groups and members are upserted without outbox filtering.
            db.groupDao().upsertAll(payload.groups.map { it.toEntity(now) })
            db.groupMemberDao().upsertAll(payload.members.map { it.toEntity(now) })
            db.groupTransactionDao().upsertAll(payload.transactions.filter { it.id !in pendingTransactionIds }.map { it.toEntity(now) })
            db.groupTransactionParticipantDao().upsertAll(payload.participants.filter { it.transactionId !in pendingTransactionIds }.map { it.toEntity(now) })
            // Every active local group the payload lacks is tombstoned with no pending or
            // written-since check, unlike transactions and lists.
            val fetchedGroupIds = payload.groups.map { it.id }.toSet()
            db.groupDao().activeIds().minus(fetchedGroupIds).forEach { db.groupDao().tombstone(it, now) }
            val fetchedMemberIds = payload.members.map { it.id }.toSet()
            // Covers members of all groups at once, also without a pending guard.
            db.groupMemberDao().allActiveIds().minus(fetchedMemberIds).forEach { db.groupMemberDao().tombstone(it, now) }
            val fetchedTransactionIds = payload.transactions.map { it.id }.toSet()
            // Example: local active {t1, t2, t3}, fetched {t1}, pending {t2}; t3 is tombstoned
            // only when its updatedAt is before started, so a row written during the fetch
            // survives.
            db.groupTransactionDao().allActiveIds().minus(fetchedTransactionIds).minus(pendingTransactionIds)
                .filter { (db.groupTransactionDao().getById(it)?.updatedAt ?: 0L) < started }
                .forEach { db.groupTransactionDao().tombstone(it, now) }
            // Grouping once avoids scanning the full participant list for each transaction.
            val participantsByTransaction = payload.participants.groupBy { it.transactionId }
            payload.transactions.forEach { tx ->
                if (tx.id in pendingTransactionIds) return@forEach
                // A fetched transaction with no participants in the payload gets an empty expected
                // set, so all of its active local participants are tombstoned.
                val expectedParticipantIds = participantsByTransaction[tx.id].orEmpty()
                    .map { GroupTransactionParticipantEntity.idOf(it.transactionId, it.memberId) }
                    .toSet()
                db.groupTransactionParticipantDao().activeIds(tx.id)
                    .minus(expectedParticipantIds)
                    .forEach { db.groupTransactionParticipantDao().tombstone(it, now) }
            }
            // No written-since term here; for lists the updatedAt filter is applied when
            // tombstoning.
            val pendingListIds = db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST).toSet() + listsBefore
            val pendingListItemIds = db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST_ITEM).toSet() + itemsBefore +
                writtenSince(started, payload.shoppingListItems.map { it.id }) {
                    db.shoppingListItemDao().getById(it)?.updatedAt
                }
            db.shoppingListDao().upsertAll(payload.shoppingLists.filter { it.id !in pendingListIds }.map { it.toEntity(now) })
            db.shoppingListMemberDao().upsertAll(payload.shoppingListMembers.filter { it.listId !in pendingListIds }.map { it.toEntity(now) })
            // Items pending in the outbox, queued before the fetch, or written since started keep
            // their local state.
            db.shoppingListItemDao().upsertAll(payload.shoppingListItems.filter { it.id !in pendingListItemIds }.map { it.toEntity(now) })
            // A missing list needs to be neither pending nor written since started to be
            // tombstoned.
            db.shoppingListDao().allActiveIds().minus(payload.shoppingLists.map { it.id }.toSet()).minus(pendingListIds)
                .filter { (db.shoppingListDao().getById(it)?.updatedAt ?: 0L) < started }
                .forEach { db.shoppingListDao().tombstone(it, now) }
            // Member ids start with their list id before the ':'
            db.shoppingListMemberDao().allActiveIds().minus(payload.shoppingListMembers.map { it.id }.toSet())
                .filter { it.substringBefore(":") !in pendingListIds }
                .forEach { db.shoppingListMemberDao().tombstone(it, now) }
            // Same guards as lists: not pending and last written before started.
            db.shoppingListItemDao().allActiveIds().minus(payload.shoppingListItems.map { it.id }.toSet()).minus(pendingListItemIds)
                .filter { (db.shoppingListItemDao().getById(it)?.updatedAt ?: 0L) < started }
                .forEach { db.shoppingListItemDao().tombstone(it, now) }
        }.onFailure { e ->
            Log.w(TAG, "refreshAllGroupsIntoRoom failed", e)
        }
    }

    /* ------------- row helpers ------------- */
    internal fun <T> parseRow(record: JsonObject, serializer: KSerializer<T>): T? =
        runCatching { realtimeJson.decodeFromJsonElement(serializer, record) }.getOrNull()

    /**
     * Null when the record has no "id" key or its value is JSON null; jsonPrimitive throws if the
     * value is an object or an array.
     */
    internal fun idOf(record: JsonObject): String? = record["id"]?.jsonPrimitive?.contentOrNull

    /** The [ids] whose local row was written at or after [started], i.e. newer than a refresh's payload. */
    private suspend fun writtenSince(started: Long, ids: Collection<String>, updatedAt: suspend (String) -> Long?) =
        ids.filter { (updatedAt(it) ?: 0L) >= started }.toSet()

    /* ----- Entity ids that still have unresolved outbox entries ----- */
    internal suspend fun unresolvedGroupTxIds(): Set<String> =
        db.outboxDao().unresolvedEntityIds(ENTITY_GROUP_TRANSACTION).toSet()

    internal suspend fun unresolvedShoppingListIds(): Set<String> =
        db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST).toSet()

    internal suspend fun unresolvedShoppingItemIds(): Set<String> =
        db.outboxDao().unresolvedEntityIds(ENTITY_SHOPPING_LIST_ITEM).toSet()

    /* ------------------------------------------------------------------ */

    fun startGroupDetailRealtime(groupId: String) {
        // Counting under the map's monitor means two concurrent starts for one group see 1 and 2,
        // so only the first launches realtime.
        val first = synchronized(groupSubRefs) {
            val n = (groupSubRefs[groupId] ?: 0) + 1
            groupSubRefs[groupId] = n
            n == 1
        }
        if (!first) return
        // Launched outside the lock, so the monitor is not held while channels are set up.
        scope.launch { runGroupDetailRealtime(groupId) }
    }

    fun stopGroupDetailRealtime(groupId: String) {
        val last = synchronized(groupSubRefs) {
            // Example: a count of 2 becomes 1 and nothing is torn down; a count of 1 becomes 0,
            // the entry is removed and teardown is launched. A stop with no earlier start gives
            // -1, which also counts as the last.
            val n = (groupSubRefs[groupId] ?: 0) - 1
            if (n <= 0) {
                groupSubRefs.remove(groupId)
                true
            } else {
                groupSubRefs[groupId] = n
                false
            }
        }
        if (!last) return
        scope.launch { runStopGroupDetailRealtime(groupId) }
    }

    @Synchronized
    fun startGlobalGroupRealtime() {
        if (globalStarted) return
        globalStarted = true
        registerRealtimeHandlers()
        // The flag is set before setup is launched, so a second call returns at once even while
        // setup is still running.
        scope.launch { GlobalGroupRealtimeSubscriber() }
    }

    /** Converts epoch millis to an ISO date string ("yyyy-MM-dd") in [zone]. */
    internal fun millisToIsoDate(millis: Long): String =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toString()

    /**
     * Returns before the server call; no result or failure reaches the caller.
     */
    fun archiveGroup(id: String) = setArchived(id, true)

    fun unarchiveGroup(id: String) = setArchived(id, false)

    private fun setArchived(id: String, value: Boolean) {
        scope.launch { runSetArchived(id, value) }
    }

    /**
     * The five flags are passed through unchanged; the call returns before the server update runs.
     */
    fun setGroupPermissions(
        id: String, allowAddMembers: Boolean, allowAddExpenses: Boolean,
        allowEdit: Boolean, allowDelete: Boolean, allowJoinByCode: Boolean,
    ) {
        scope.launch {
            runSetGroupPermissions(id, allowAddMembers, allowAddExpenses, allowEdit, allowDelete, allowJoinByCode)
        }
    }

    @Synchronized
    private fun registerRealtimeHandlers() {
        // Makes registration idempotent across repeated global starts.
        if (handlersRegistered) return
        handlersRegistered = true

        // Each realtime table name maps to an upsert and a delete handler; these are the seven
        // tables the refresh routines also write.
        RealtimeRouter.register("groups", RealtimeRouter.TableHandler(GroupRowUpsertHandler, GroupRowDelete))
        RealtimeRouter.register("group_members", RealtimeRouter.TableHandler(GroupMemberRowUpsert, GroupMemberRowDelete))
        RealtimeRouter.register(
            "group_transactions",
            RealtimeRouter.TableHandler(GroupTransactionRowUpsert, GroupTransactionRowDelete),
        )
        RealtimeRouter.register(
            "group_transaction_participants",
            RealtimeRouter.TableHandler(GroupParticipantRowUpsert, GroupParticipantDeleteHandler),
        )
        RealtimeRouter.register("shopping_lists", RealtimeRouter.TableHandler(ShoppingListUpsertHandler, ShoppingListRowDeleteHandler))
        RealtimeRouter.register(
            "shopping_list_members",
            RealtimeRouter.TableHandler(ShoppingListMemberRowUpsertHandler, ShoppingListMemberRowDeleteHandler),
        )
        RealtimeRouter.register(
            "shopping_list_items",
            RealtimeRouter.TableHandler(ShoppingListItemRowUpsertHandler, ShoppingItemRowDelete),
        )
    }

    @Synchronized
    fun stopGlobalGroupRealtime() {
        if (!globalStarted) return
        globalStarted = false
        // Taken and cleared under the lock, so teardown works on its own snapshot and a later
        // start begins with empty lists.
        val jobs = globalJobs
        val channels = globalChannels
        globalJobs = emptyList()
        globalChannels = emptyList()
        scope.launch { runStopGlobalGroupRealtime(jobs, channels) }
    }

    /**
     * Logs and rethrows, so the caller sees the failure.
     */
    suspend fun deleteGroup(id: String) {
        try {
            supabase.postgrest.rpc("delete_group", buildJsonObject { put("p_id", id) })
        } catch (t: Throwable) {
            Log.w(TAG, "deleteGroup failed", t)
            throw t
        }
    }

    /**
     * Same log-and-rethrow behaviour as deleteGroup.
     */
    suspend fun deleteExampleGroup(id: String) {
        try {
            supabase.postgrest.rpc("delete_example_group", buildJsonObject { put("p_id", id) })
        } catch (t: Throwable) {
            Log.w(TAG, "deleteExampleGroup failed", t)
            throw t
        }
    }

    // ── Server-side RPC helpers ────────────────────────────────────────────────

    /**
     * Seeds an example group on the server via the seed_example_group() Postgres RPC.
     * Failures are only logged.
     */
    suspend fun seedExampleGroup() {
        runCatching {
            supabase.postgrest.rpc(
                "seed_example_group",
                buildJsonObject { }
            )
        }.onFailure { Log.w(TAG, "seedExampleGroup failed", it) }
    }

    /**
     * RPC and refresh share one runCatching: if the RPC fails the refresh is skipped and the error
     * is discarded; poke runs either way.
     */
    suspend fun leaveGroup(groupId: String) {
        runCatching {
            supabase.postgrest.rpc("leave_group", buildJsonObject { put("p_group_id", groupId) })
            refreshAllGroupsIntoRoom()
        }
        poke()
    }

    /**
     * Same pattern as leaveGroup: failures are discarded and observers are poked regardless.
     */
    suspend fun rejoinGroup(groupId: String) {
        runCatching {
            supabase.postgrest.rpc("rejoin_group", buildJsonObject { put("p_group_id", groupId) })
            refreshAllGroupsIntoRoom()
        }
        poke()
    }

    /**
     * Same swallow-then-poke pattern; the full refresh pulls the reactivated member into Room.
     */
    suspend fun reactivateGroupMember(memberId: String) {
        runCatching {
            supabase.postgrest.rpc(
                "reactivate_group_member",
                buildJsonObject { put("p_member_id", memberId) }
            )
            refreshAllGroupsIntoRoom()
        }
        poke()
    }

    /** Fire-and-forget async group expense creation — returns immediately. */
    fun createGroupExpense(
        groupId: String,
        description: String,
        category: String?,
        note: String?,
        totalMinor: Long,
        splitType: String,
        occurredOnMillis: Long,
        payerMemberId: String,
        participants: List<GroupTransactionParticipant>
    ) {
        // Read on the calling thread before launching, so the expense is attributed to whoever is
        // signed in at call time.
        val userId = currentUserId()
        scope.launch {
            runGroupExpenseCreation(
                groupId, description, category, note, totalMinor, splitType,
                occurredOnMillis, payerMemberId, participants, userId
            )
        }
    }

    // Writes the expense and its shares locally, queues the create RPC and tries to push it at once.
    internal suspend fun createGroupExpenseInternal(
        groupId: String,
        description: String,
        category: String?,
        note: String?,
        totalMinor: Long,
        splitType: String,
        occurredOnMillis: Long,
        payerMemberId: String,
        participants: List<GroupTransactionParticipant>,
        createdBy: String?
    ) {
        // Generated on the client and used as the local row id, the participant key prefix, the
        // RPC's p_id and the outbox entityId, so local and server rows share one id.
        val transactionId = UUID.randomUUID().toString()
        val trimmedDescription = description.trim()
        // A blank note becomes null: "  " gives null, " hi " gives "hi".
        val trimmedNote = note?.trim()?.takeIf { it.isNotEmpty() }
        // The day is taken in the device zone captured in zone.
        val occurredOn = millisToIsoDate(occurredOnMillis)
        // Stamped as updatedAt, so a refresh that started before this write treats the row as
        // newer than its payload.
        val now = System.currentTimeMillis()
        val nowIso = Instant.ofEpochMilli(now).toString()

        // Written locally before the RPC is queued, so Room observers show the expense straight
        // away; settlement fields stay null for kind "expense".
        db.groupTransactionDao().upsert(
            GroupTransactionEntity(
                id = transactionId, groupId = groupId, description = trimmedDescription,
                category = category, payerMemberId = payerMemberId, totalAmountMinor = totalMinor,
                splitType = splitType, note = trimmedNote, occurredOn = occurredOn,
                createdAt = nowIso, createdBy = createdBy, kind = "expense",
                settlementStatus = null, confirmedAt = null, updatedAt = now, deletedAt = null
            )
        )
        db.groupTransactionParticipantDao().upsertAll(
            participants.map {
                GroupTransactionParticipantEntity(
                    id = GroupTransactionParticipantEntity.idOf(transactionId, it.memberId),
                    transactionId = transactionId, memberId = it.memberId,
                    shareMinor = it.shareMinor, updatedAt = now, deletedAt = null
                )
            }
        )

        // Null category or note is sent as JSON null.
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
        // Queued under ENTITY_GROUP_TRANSACTION with the transaction id, so refreshes leave this
        // row and its shares alone while the entry is unresolved.
        OutboxSync.enqueueRpc(
            rpcName = "create_group_expense", params = params,
            entityType = ENTITY_GROUP_TRANSACTION, entityId = transactionId
        )
        // Drained right after enqueueing so the RPC is attempted now instead of waiting for a
        // later drain.
        OutboxSync.drainOutbox()
        poke()
    }

    /**
     * The arguments are forwarded by position in a different order from this signature, so the
     * delegate's parameter order must match that call exactly.
     */
    fun updateGroupExpense(
        transactionId: String, description: String, category: String?, note: String?,
        totalMinor: Long, splitType: String, occurredOnMillis: Long,
        payerMemberId: String, participants: List<GroupTransactionParticipant>
    ) {
        scope.launch {
            runUpdateGroupExpense(
                description, note, occurredOnMillis, transactionId, participants,
                category, payerMemberId, totalMinor, splitType
            )
        }
    }

    /**
     * The user id is captured before launching; the registration object is built with named
     * arguments and then invoked.
     */
    fun registerSettlement(role: PendingRole, allocations: List<SettlementAllocation>, note: String?, occurredOnMillis: Long) {
        val uid = currentUserId()
        scope.launch {
            SettlementRegistration(occurredOnMillis = occurredOnMillis, note = note,
                allocations = allocations, role = role, createdBy = uid)()
        }
    }

    /**
     * Named arguments make the forwarding independent of the delegate's parameter order.
     */
    fun registerSettlementByCreator(groupId: String, fromMemberId: String, toMemberId: String,
                                     amountMinor: Long, note: String?, occurredOnMillis: Long) {
        val uid = currentUserId()
        scope.launch {
            registerSettlementByCreatorInternal(groupId = groupId, fromMemberId = fromMemberId,
                toMemberId = toMemberId, amountMinor = amountMinor, note = note,
                createdBy = uid, occurredOnMillis = occurredOnMillis)
        }
    }

    /**
     * Fully qualified because an unqualified call inside the object would resolve to this member
     * and recurse.
     */
    suspend fun resolveNotificationGroupId(settlementTxId: String?, transactionId: String?): String? =
        com.velvoza.app.data.remote.resolveNotificationGroupId(settlementTxId, transactionId)

    /** The group a group transaction belongs to, or null if it can't be loaded. */
    internal suspend fun groupIdOfGroupTransaction(id: String): String? = runCatching {
        // Network or decode failures, or no matching row, all give null.
        supabase.from("group_transactions").select(Columns.ALL) {
            filter { eq("id", id) }
        }.decodeList<GroupIdRow>().firstOrNull()?.groupId
    }.getOrNull()

    /** The origin group of a friend transaction, or null if it can't be loaded. */
    internal suspend fun originGroupIdOfFriendTransaction(id: String): String? = runCatching {
        // Same null-on-failure behaviour as groupIdOfGroupTransaction.
        supabase.from("friend_transactions").select(Columns.ALL) {
            filter { eq("id", id) }
        }.decodeList<OriginGroupIdRow>().firstOrNull()?.originGroupId
    }.getOrNull()

    /** JSON array of participants: [{member_id, share_minor}]. */
    internal fun participantsJson(
        participants: List<GroupTransactionParticipant>
    ): JsonArray = buildJsonArray {
        // Example: shares (m1, 500) and (m2, 300) give
        // [{"member_id":"m1","share_minor":500},{"member_id":"m2","share_minor":300}].
        participants.forEach { p ->
            add(
                buildJsonObject {
                    put("member_id", p.memberId)
                    put("share_minor", p.shareMinor)
                }
            )
        }
    }

    /**
     * Fire-and-forget; the caller gets no result.
     */
    fun deleteGroupTransaction(id: String) {
        scope.launch { runDeleteGroupTransaction(id) }
    }

    // ── Shopping lists ──────────────────────────────────────────────────
    //
    // Changes are sent to the server in the background on [scope].

    fun createShoppingList(
        groupId: String,
        name: String,
        memberIds: List<String>,
        itemsPolicy: String = "all"
    ): String {
        // The id is generated and returned before creation runs, so the caller can use it at once
        // even though creation may still fail.
        val id = UUID.randomUUID().toString()
        val uid = currentUserId()
        scope.launch {
            runCreateShoppingList(name, id, groupId, itemsPolicy, uid, memberIds)
        }
        return id
    }

    /**
     * Same return-the-id-first pattern as createShoppingList.
     */
    fun addShoppingListItem(listId: String, text: String): String {
        val id = UUID.randomUUID().toString()
        val uid = currentUserId()
        scope.launch { runAddShoppingListItem(text, listId, uid, id) }
        return id
    }

    /**
     * Fire-and-forget toggle; no outcome is reported back.
     */
    fun toggleShoppingListItem(itemId: String, checked: Boolean) {
        scope.launch { runToggleShoppingListItem(itemId, checked) }
    }

    /**
     * Fire-and-forget delete.
     */
    fun deleteShoppingListItem(itemId: String) {
        scope.launch { runDeleteShoppingListItem(itemId) }
    }

    /** Id of the list last passed to [convertShoppingList]. */
    var justConvertedListId: String? = null

    fun convertShoppingList(
        listId: String,
        amountMinor: Long,
        payerMemberId: String,
        note: String?
    ) {
        // Set synchronously before the launch, so readers see it even when the conversion later
        // fails.
        justConvertedListId = listId
        scope.launch {
            runConvertShoppingList(note, listId, amountMinor, payerMemberId)
        }
    }

    // ── Group members ───────────────────────────────────────────────────

    fun addGroupMember(groupId: String, friendId: String): Unit {
        // Returns before the member is added.
        scope.launch { runAddGroupMember(groupId, friendId) }
    }

    /**
     * The RPC is outside runCatching, so a server failure propagates and skips both the refresh
     * and the poke; only the refresh is guarded.
     */
    suspend fun removeGroupMember(memberId: String) {
        supabase.postgrest.rpc("remove_group_member", buildJsonObject { put("p_member_id", memberId) })
        // Reload the groups into Room; a failed refresh is ignored.
        runCatching {
            refreshAllGroupsIntoRoom()
        }
        poke()
    }

    /**
     * Decodes the RPC result as a string; any failure propagates.
     */
    suspend fun createGroupPlaceholderInvite(memberId: String): String = supabase.postgrest.rpc(
        function = "create_group_placeholder_invite",
        parameters = buildJsonObject { put("p_member_id", memberId) }
    ).decodeAs<String>()

    /**
     * Same decode and failure behaviour as createGroupPlaceholderInvite.
     */
    suspend fun addMemberContact(memberId: String): String = supabase.postgrest.rpc(
        function = "add_member_contact",
        parameters = buildJsonObject { put("p_member_id", memberId) }
    ).decodeAs<String>()

    suspend fun remindGroupMember(
        groupId: String,
        debtorMemberId: String,
        amountMinor: Long
    ): Boolean {
        // Any failure is logged and reported as false instead of thrown.
        val result = runCatching<Unit> {
            supabase.postgrest.rpc(
                function = "remind_group_member",
                parameters = buildJsonObject {
                    put("p_group_id", groupId)
                    put("p_member_id", debtorMemberId)
                    put("p_amount_minor", amountMinor)
                }
            )
        }
        result.exceptionOrNull()?.let { Log.w(TAG, "remind_group_member failed", it) }
        return result.isSuccess
    }

    /**
     * Reads straight from the server, bypassing Room.
     */
    internal suspend fun queryGroupMemberRows(groupId: String): List<GroupMemberRow> {
        return supabase.from("group_members").select {
            filter { eq("group_id", groupId) }
        }.decodeList<GroupMemberRow>()
    }

    /**
     * Qualified so the call reaches the top-level function rather than this member.
     */
    fun observeGroupMembers(groupId: String): Flow<List<GroupMember>> =
        com.velvoza.app.data.remote.observeGroupMembers(groupId)

    /**
     * Remote-backed counterpart of observeGroupCandidateFriendsRoom; filtering happens in the
     * two-argument overload.
     */
    fun observeGroupCandidateFriends(groupId: String): Flow<List<Friend>> = combine(
        observeGroupMemberRows(groupId),
        SupabaseFriendRepository.friends
    ) { memberRows: List<GroupMemberRow>, friendsSnapshot: List<Friend> ->
        observeGroupCandidateFriends(memberRows, friendsSnapshot)
    }

    suspend fun checkGroupDuplicate(
        category: String,
        currency: String,
        name: String,
        memberKeys: List<String>
    ): Boolean = supabase.postgrest.rpc(
        function = "check_group_duplicate",
        parameters = buildJsonObject {
            // The name is trimmed but category, currency and member keys are sent as given.
            put("p_category", category)
            put("p_currency", currency)
            put("p_name", name.trim())
            put("p_member_keys", buildJsonArray { memberKeys.forEach { add(it) } })
        }
    ).decodeAs<Boolean>()

    suspend fun createGroup(
        name: String,
        category: GroupCategory,
        allowAllEdit: Boolean,
        currency: String
    ): String {
        // Falls back to the current app currency, then to EUR, when the given one is unsupported.
        val sanitizedCurrency = currency.takeIf { isSupportedCurrency(it) }
            ?: CurrencyController.current.takeIf { isSupportedCurrency(it) }
            ?: "EUR"
        // Returns the string the create_group RPC yields; failures propagate.
        return supabase.postgrest.rpc(
            function = "create_group",
            parameters = buildJsonObject {
                put("p_name", name.trim())
                put("p_category", category.name)
                put("p_allow_all_edit", allowAllEdit)
                put("p_currency", sanitizedCurrency)
            }
        ).decodeAs<String>()
    }

    // ── groups ────────────────────────────────────────────────────────────────

    /**
     * Ask the server to map a code to a group. On success the caller becomes a
     * member of that group; on failure an exception propagates.
     */
    suspend fun joinGroupByCode(code: String): String? {
        // The code is trimmed before sending; decoding as String? accepts a JSON null result.
        return supabase.postgrest.rpc(
            function = "join_group_by_code",
            parameters = buildJsonObject { put("p_code", code.trim()) }
        ).decodeAs<String?>()
    }

    /**
     * Null when the group has no code row or the query fails.
     */
    suspend fun fetchJoinCode(groupId: String): String? {
        return runCatching {
            supabase.from("group_join_codes")
                .select(columns = Columns.ALL) {
                    filter { eq("group_id", groupId) }
                }
                .decodeList<JoinCodeRow>()
                .firstOrNull()
                ?.code
        }.getOrNull()
    }

    /**
     * Defaults to true when the row is missing, the column is null, or the query fails.
     */
    suspend fun fetchAllowJoinByCode(groupId: String): Boolean {
        return runCatching {
            supabase.from("groups")
                .select(columns = Columns.ALL) {
                    filter { eq("id", groupId) }
                }
                .decodeList<GroupRow>()
                .firstOrNull()
                ?.allowJoinByCode
        }.getOrNull() ?: true
    }

    /**
     * Failures propagate to the caller.
     */
    suspend fun regenerateJoinCode(groupId: String): String {
        return supabase.postgrest.rpc(
            function = "regenerate_join_code",
            parameters = buildJsonObject { put("p_group_id", groupId) }
        ).decodeAs<String>()
    }

    /**
     * Returns the current view-only link for the group, or null if there is none
     * or the call fails.
     */
    suspend fun fetchGroupViewLink(groupId: String): GroupViewLink? {
        // The outer runCatching covers the call itself, the inner try the decoding, so every
        // failure ends as null.
        return runCatching {
            supabase.postgrest
                .rpc(function = "get_group_view_link", parameters = buildJsonObject { put("p_group_id", groupId) })
                .let { res ->
                    // A JSON null or a body that fails to decode both count as
                    // no link.
                    try {
                        res.decodeAs<GroupViewLink?>()
                    } catch (e: Exception) {
                        null
                    }
                }
        }.getOrNull()
    }

    /**
     * Enables the view-only link and returns it.
     */
    suspend fun enableGroupViewLink(groupId: String): GroupViewLink {
        // Unlike fetchGroupViewLink, decoding is non-null and any failure is thrown.
        return supabase.postgrest.rpc(
            function = "enable_group_view_link",
            parameters = buildJsonObject { put("p_group_id", groupId) }
        ).decodeAs<GroupViewLink>()
    }

    /** Disable the share-link for a group. */
    suspend fun disableGroupViewLink(groupId: String) {
        // The result body is ignored; failures propagate.
        supabase.postgrest.rpc("set_group_view_enabled", buildJsonObject {
            put("p_group_id", groupId)
            put("p_enabled", false)
        })
    }

    /** Regenerate the password for a group's share-link. Returns the new password. */
    suspend fun regenerateGroupViewPassword(groupId: String): String =
        supabase.postgrest.rpc("regenerate_group_view_password", buildJsonObject {
            // Failures propagate; the decoded string is the new password.
            put("p_group_id", groupId)
        }).decodeAs<String>()

    /** Builds a shareable group-view URL from a token. */
    fun groupViewUrl(token: String): String = "https://shared-ledger.example/g/?t=$token"

    /**
     * Null when no row comes back; failures propagate.
     */
    suspend fun getGroup(id: String): Group? =
        supabase.from("groups").select {
            filter { eq("id", id) }
        }.decodeList<GroupRow>().firstOrNull()?.toDomain()

    /**
     * Newest first by created_at.
     */
    internal suspend fun queryGroups(archived: Boolean): List<Group> =
        supabase.from("groups").select {
            filter { eq("archived", archived) }
            order("created_at", order = Order.DESCENDING)
        }.decodeList<GroupRow>().map { it.toDomain() }

    /**
     * Fetches the remote transactions of one group.
     */
    internal suspend fun queryGroupTransactions(groupId: String): List<GroupTransaction> {
        val txns = supabase.from("group_transactions").select {
            filter { eq("group_id", groupId) }
        }.decodeList<GroupTransactionRow>()
        // Every participant row the caller can read is fetched, not only this group's, then
        // grouped by transaction id.
        val participants = queryAllParticipants()
        val pByTxn = participants.groupBy { it.transactionId }
        // Sorted by occurredOn, then createdAt, both descending.
        return txns.map { t ->
            val ps = pByTxn[t.id].orEmpty().map { it.toDomain() }
            t.toDomain(ps)
        }.sortedWith(compareByDescending<GroupTransaction> { it.occurredOn }.thenByDescending { it.createdAt })
    }

    /**
     * Unfiltered read of the participants table.
     */
    private suspend fun queryAllParticipants(): List<GroupParticipantRow> =
        supabase.from("group_transaction_participants").select().decodeList()

    /** Observers of the active and archived group lists. */
    fun observeGroups(): Flow<List<Group>> = observeGroupsByArchived(archived = false)
    /**
     * Both observers share one producer and differ only by the archived flag.
     */
    fun observeArchivedGroups(): Flow<List<Group>> = observeGroupsByArchived(archived = true)

    /**
     * The work runs in the extension on the producer scope; the flow lives as long as that call.
     */
    private fun observeGroupsByArchived(archived: Boolean): Flow<List<Group>> =
        channelFlow {
            observeGroups(archived)
        }

    /** id -> name of every group. */
    internal suspend fun queryAllGroupNames(): Map<String, String> =
        supabase.from("groups").select()
            .decodeList<GroupRow>()
            .associate { it.id to it.name }

    /** Reactive id -> name of every group, refreshed when groups change. */
    fun observeGroupNames(): Flow<Map<String, String>> = channelFlow { this.observeGroupNames() }

    /**
     * ObserveGroupProducer's produce runs with the producer scope as receiver.
     */
    fun observeGroup(id: String): Flow<Group?> = channelFlow {
        with(ObserveGroupProducer(id)) { produce() }
    }

    /**
     * The producer extension runs inside the flow's scope.
     */
    fun observeGroupTransactions(groupId: String): Flow<List<GroupTransaction>> = channelFlow {
        observeGroupTransactionsProducer(groupId)
    }

    /**
     * Unfiltered: all transactions and participants the caller can read, joined by transaction id;
     * a transaction without participants maps with an empty list.
     */
    private suspend fun queryAllGroupTransactions(): List<GroupTransaction> {
        val transactions = supabase.from("group_transactions").select().decodeList<GroupTransactionRow>()
        val participantsByTxn = queryAllParticipants().groupBy { it.transactionId }
        return transactions.map { txn ->
            txn.toDomain((participantsByTxn[txn.id] ?: emptyList()).map { it.toDomain() })
        }
    }

    /** Per group: the total spending and the net balance of the given member of that group. */
    internal fun aggregateGroupBalances(
        transactions: List<GroupTransaction>,
        myMemberIdByGroup: Map<String, String>
    ): Map<String, GroupBalance> =
        transactions.groupBy { it.groupId }.mapValues { (groupId, txns) ->
            val myMemberId = myMemberIdByGroup[groupId]
            // Example: a group with totals 1000 and 500 gets 1500 as spending; the second value
            // sums netForMember for the caller's member id, which is null for a group with no
            // caller row.
            GroupBalance(
                txns.sumOf { it.totalAmountMinor },
                txns.sumOf { it.netForMember(myMemberId) }
            )
        }

    internal suspend fun queryGroupBalances(): Map<String, GroupBalance> {
        // Signed out means no balances at all.
        val meId = currentUserId() ?: return emptyMap()
        // One caller member row per group is expected; if several exist, associate keeps the last.
        val myMemberIdByGroup = supabase.from("group_members").select {
            filter { eq("profile_id", meId) }
        }
            .decodeList<GroupMemberRow>()
            .associate { it.groupId to it.id }
        return aggregateGroupBalances(queryAllGroupTransactions(), myMemberIdByGroup)
    }

    /**
     * The producer extension receives the flow scope explicitly.
     */
    fun observeGroupBalances(): Flow<Map<String, GroupBalance>> = channelFlow {
        observeGroupBalances(this)
    }

    private suspend fun queryAllGroupMemberRows(): List<GroupMemberRow> =
        supabase.from("group_members").select().decodeList<GroupMemberRow>()

    // ── Contact Summaries ─────────────────────────────────────────────────────

    internal suspend fun queryContactSummaries(): List<ContactSummary> {
        // Friends are a one-off snapshot of the current value, not observed.
        val userId       = currentUserId()
        val friends      = SupabaseFriendRepository.friends.value
        val activeGroups = queryGroups(archived = false)
        // Active and archived groups are two sequential queries, merged below.
        val archived     = queryGroups(archived = true)
        val allGroups    = activeGroups + archived

        // One query for all member rows, grouped by group id in memory.
        val allMemberRows    = queryAllGroupMemberRows()
        val groupedMemberRows = allMemberRows.groupBy { it.groupId }
        // groupId → that group's members
        val allMembers = groupedMemberRows.mapValues { (_, mrs) -> mrs.map { it.toMember(friends, userId) } }
        // groupId → caller's member row id
        val callerMemberIds = allMemberRows
            .filter { it.profileId != null && it.profileId == userId }
            .associate { it.groupId to it.id }

        // Every readable transaction, grouped by group id for the summary builder.
        val allTxRows = queryAllGroupTransactions()
        val allTx     = allTxRows.groupBy { it.groupId }

        // All inputs are gathered first; the summaries are computed in buildContactSummaries.
        return buildContactSummaries(userId, callerMemberIds, allGroups, allMembers, allTx, friends)
    }

    /**
     * Public wrapper around the remote query.
     */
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
        observeContactSummariesRoom(groups, allMembers, allTx, allParticipants, pair)
    }

    /**
     * Remote-backed counterpart of observeContactSummariesRoom.
     */
    fun observeContactSummaries(): Flow<List<ContactSummary>> = channelFlow { this.observeContactSummaries() }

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
        /**
         * Implementations must return the whole dataset: rows the payload lacks are tombstoned by
         * refreshAllGroupsIntoRoom.
         */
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

    /**
     * Contract used by refreshGroupDetail; rows of the group missing from the returned payload are
     * tombstoned unless pending or recently written.
     */
    fun interface GroupDetailFetcher {
        suspend fun fetch(groupId: String): GroupDetailPayload
    }
}
