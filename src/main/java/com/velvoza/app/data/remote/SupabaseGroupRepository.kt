package com.velvoza.app.data.remote

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.velvoza.app.data.Friend
import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.local.mapper.GroupMapper
import com.velvoza.app.data.local.mapper.ShoppingListMapper
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.RealtimeChannel
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

object SupabaseGroupRepository {

    private const val TAG = "VelvozaGroups"

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others started here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val channelSeq = AtomicInteger(0)
    /**
     * Read once when the object is initialised, so a later change of the device zone is not picked
     * up.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    /**
     * Emits a Unit tick whenever local data changes, so observers can refresh right away.
     */
    private val localPokes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * With no collector the tick is dropped. While one tick is still buffered, further tryEmit
     * calls fail instead of suspending, so a burst of changes collapses into one refresh.
     */
    private fun poke() { localPokes.tryEmit(Unit) }

    fun currentUserId(): String? = supabase.auth.currentUserOrNull()?.id

    // ── Group Read ───────────────────────────────────────────────────────────

    interface FullSyncFetcher { suspend fun fetch(): FullSyncPayload }

    /**
     * A var, so the fetch can be swapped out; by default it calls fetchGroupDetailPayload.
     */
    private var groupDetailFetcher: GroupDetailFetcher = object : GroupDetailFetcher {
        override suspend fun fetch(groupId: String): GroupDetailPayload = fetchGroupDetailPayload(groupId)
    }

    private var fullSyncFetcher: FullSyncFetcher = object : FullSyncFetcher {
        override suspend fun fetch(): FullSyncPayload = fetchFullSyncPayload()
    }

    private val db: VelvozaDb get() = LocalDatabase.db

    fun observeGroupRoom(groupId: String): Flow<Group?> =
        db.groupDao().observeGroupById(groupId).map { it?.let(GroupMapper::toDomain) }

    fun observeGroupMembersRoom(groupId: String): Flow<List<GroupMember>> = combine(
        db.groupMemberDao().observeGroupMembers(groupId),
        SupabaseFriendRepository.friends,
        db.profileDao().observeAllProfiles()
    ) { entities, friends, profiles -> GroupMapper.groupMembersToDomain(entities, friends, profiles, currentUserId()) }

    fun observeGroupTransactionsRoom(groupId: String): Flow<List<GroupTransaction>> = combine(
        db.groupTransactionDao().observeGroupTransactions(groupId),
        db.groupTransactionParticipantDao().observeParticipantsForGroup(groupId)
    ) { txs, parts ->
        val partsByTx = parts.groupBy { it.transactionId }
        // A transaction with no participant rows still maps, with an empty participant list.
        txs.map { tx -> GroupMapper.transactionToDomain(tx, partsByTx[tx.id].orEmpty()) }
    }

    internal var currentUserIdOverrideForTest: String? = null

    // The test override wins over the signed-in user.
    private fun balanceUserId(): String? = currentUserIdOverrideForTest ?: currentUserId()

    fun observeGroupsRoom(): Flow<List<Group>> =
        db.groupDao().observeActiveGroups(balanceUserId() ?: "").map { it.map(GroupMapper::toDomain) }

    fun observeArchivedGroupsRoom(): Flow<List<Group>> =
        db.groupDao().observeArchivedGroups(balanceUserId() ?: "").map { it.map(GroupMapper::toDomain) }

    /**
     * Balances for every group are recomputed whenever any transaction, participant or member row
     * changes.
     */
    fun observeGroupBalancesRoom(): Flow<Map<String, GroupBalance>> = combine(
        db.groupTransactionDao().observeAllTransactions(),
        db.groupTransactionParticipantDao().observeAllParticipants(),
        db.groupMemberDao().observeAllMembers()
    ) { txs, parts, members ->
        BalanceCalculator.calculate(
            transactions = txs.map(GroupMapper::transactionToDomain),
            participants = parts.map(GroupMapper::participantToDomain),
            members = members.map(GroupMapper::memberToDomain)
        )
    }

    fun observeGroupNamesRoom(): Flow<Map<String, String>> =
        db.groupDao().observeAllGroups().map { groups -> groups.associate { it.id to it.name } }

    fun observeGroupCandidateFriendsRoom(groupId: String): Flow<List<Friend>> = combine(
        db.groupMemberDao().observeGroupMembers(groupId),
        SupabaseFriendRepository.friends
    ) { members, friends ->
        val memberIds = members.map { it.friendId }.toSet()
        // Friends who are already members are left out, and the rest sort case-insensitively, so
        // "bob" comes before "Carl".
        friends.filterNot { it.id in memberIds }.sortedBy { it.name.lowercase() }
    }

    fun observeShoppingListsRoom(groupId: String): Flow<List<ShoppingList>> = combine(
        db.shoppingListDao().observeActiveLists(groupId),
        db.shoppingListMemberDao().observeMembersForGroup(groupId),
        db.shoppingListItemDao().observeItemsForGroup(groupId)
    ) { lists, members, items ->
        val membersByList = members.groupBy { it.listId }
        val itemsByList = items.groupBy { it.listId }
        // Lists with no members or items still appear, with empty collections.
        lists.map { ShoppingListMapper.listToDomain(it, membersByList[it.id].orEmpty(), itemsByList[it.id].orEmpty()) }
    }

    /**
     * Yields null when the list row is missing, even if member or item rows remain.
     */
    fun observeShoppingListRoom(listId: String): Flow<ShoppingList?> = combine(
        db.shoppingListDao().observeList(listId),
        db.shoppingListMemberDao().observeMembersForList(listId),
        db.shoppingListItemDao().observeItemsForList(listId)
    ) { list, members, items ->
        list?.let { ShoppingListMapper.listToDomain(it, members, items) }
    }

    /**
     * Keyed by transaction id. If two lists link the same transaction, associate keeps the last
     * one.
     */
    fun observeListIdByTransaction(groupId: String): Flow<Map<String, String>> =
        db.shoppingListDao().observeTransactionLinks(groupId).map { links ->
            links.associate { it.transactionId to it.listId }
        }

    // ── Realtime ─────────────────────────────────────────────────────────────
    // Subscription bookkeeping: reference counts, channels and jobs per subscribed group,
    // plus the channels and jobs of the global subscription.

    private val groupSubRefs = HashMap<String, Int>()
    private val groupSubChannels = HashMap<String, MutableList<RealtimeChannel>>()
    private val groupSubJobs = HashMap<String, MutableList<Job>>()

    private var globalChannels = listOf<RealtimeChannel>()

    private var globalJobs = listOf<Job>()

    private var globalStarted = false
    private var handlersRegistered = false
    private var justConvertedListId: String? = null

    /**
     * Unknown keys in realtime payloads are skipped rather than failing the decode.
     */
    private val realtimeJson = Json { ignoreUnknownKeys = true }

    var lastError by mutableStateOf<String?>(null)

    suspend fun refreshGroupDetail(groupId: String) {
        refreshGroupDetail(groupId, groupDetailFetcher)
    }
    interface GroupDetailFetcher { suspend fun fetch(groupId: String): GroupDetailPayload }
}
