package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.netForMember
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.realtime.channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

object SupabaseGroupRepository {

    /** id -> name of every group. */
    private suspend fun queryAllGroupNames(): Map<String, String> =
        supabase.from("groups").select()
            .decodeList<GroupRow>()
            .associate { it.id to it.name }

    /** Reactive id -> name of every group, refreshed when groups change. */
    fun observeGroupNames(): Flow<Map<String, String>> = channelFlow {
        // The bus is one shared object, so a change reported to any channel that feeds it reloads
        // every flow collecting it, not only this one.
        val impulses = GroupImpulseBus.impulses
        val groups = supabase.channel("groups-names-picker")
        // Change listeners must be registered before subscribe, because the channel is set up with
        // the listeners it has at that point.
        groups.postgresChanges(schema = "public", table = "groups") { impulses.tryEmit(Unit) }
        groups.subscribe()
        send(queryAllGroupNames())
        // collectLatest cancels a reload still in progress when a new change arrives, so only the
        // newest result is sent.
        impulses.collectLatest { send(queryAllGroupNames()) }
    }

    fun observeGroup(id: String): Flow<Group?> = channelFlow {
        val impulses = GroupImpulseBus.impulses
        // The id in each channel name gives every observed group its own channels. The table
        // filters still match changes from any group.
        val page = supabase.channel("groups-page-$id")
        page.postgresChanges(schema = "public", table = "groups") { impulses.tryEmit(Unit) }
        val members = supabase.channel("members-page-$id")
        members.postgresChanges(schema = "public", table = "group_members") { impulses.tryEmit(Unit) }
        val transactions = supabase.channel("transactions-page-$id")
        transactions.postgresChanges(schema = "public", table = "group_transactions") { impulses.tryEmit(Unit) }
        val participants = supabase.channel("participants-page-$id")
        participants.postgresChanges(schema = "public", table = "group_transaction_participants") { impulses.tryEmit(Unit) }
        // Sends null when no group has this id. The member list always comes from a separate
        // query.
        send(queryAllGroups().firstOrNull { it.id == id }?.copy(members = queryGroupMembers(id)))
        // Subscribing runs in a child coroutine, so the first send and the collection do not wait
        // for the channels to connect.
        launch { page.subscribe(); members.subscribe(); transactions.subscribe(); participants.subscribe() }
        impulses.collectLatest {
            send(queryAllGroups().firstOrNull { it.id == id }?.copy(members = queryGroupMembers(id)))
        }
    }

    fun observeGroupTransactions(groupId: String): Flow<List<GroupTransaction>> = channelFlow {
        val impulses = GroupImpulseBus.impulses
        val transactions = supabase.channel("transactions-$groupId")
        transactions.postgresChanges(schema = "public", table = "group_transactions") { impulses.tryEmit(Unit) }
        val participants = supabase.channel("participants-$groupId")
        participants.postgresChanges(schema = "public", table = "group_transaction_participants") { impulses.tryEmit(Unit) }
        send(queryGroupTransactions(groupId))
        launch { transactions.subscribe(); participants.subscribe() }
        impulses.collectLatest { send(queryGroupTransactions(groupId)) }
    }

    private suspend fun queryAllGroupTransactions(): List<GroupTransaction> {
        val transactions = supabase.from("group_transactions").select().decodeList<GroupTransactionRow>()
        val participantsByTxn = queryAllParticipants().groupBy { it.transactionId }
        // A transaction with no participant rows gets an empty list.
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
            val myNet = myMemberIdByGroup[groupId]
            // For example, transactions of 1000 and 500 minor units give a total of 1500.
            GroupBalance(
                txns.sumOf { it.totalAmountMinor },
                txns.sumOf { netForMember(it, myNet) }
            )
        }

    private suspend fun queryGroupBalances(): Map<String, GroupBalance> {
        // With no signed-in user there is no member id to look up, so the result is empty.
        val meId = currentUserId() ?: return emptyMap()
        // If the user has several member rows in one group, associate keeps the last one.
        val myMemberIdByGroup = supabase.from("group_members").select {
            filter { eq("profile_id", meId) }
        }
            .decodeList<GroupMemberRow>()
            .associate { it.groupId to it.id }
        return aggregateGroupBalances(queryAllGroupTransactions(), myMemberIdByGroup)
    }

    fun observeGroupBalances(): Flow<Map<String, GroupBalance>> = channelFlow {
        val impulses = GroupImpulseBus.impulses
        val transactions = supabase.channel("balances-transactions")
        transactions.postgresChanges(schema = "public", table = "group_transactions") { impulses.tryEmit(Unit) }
        val participants = supabase.channel("balances-participants")
        participants.postgresChanges(schema = "public", table = "group_transaction_participants") { impulses.tryEmit(Unit) }
        val members = supabase.channel("balances-members")
        members.postgresChanges(schema = "public", table = "group_members") { impulses.tryEmit(Unit) }
        send(queryGroupBalances())
        launch { transactions.subscribe(); participants.subscribe(); members.subscribe() }
        impulses.collectLatest { send(queryGroupBalances()) }
    }
    private suspend fun queryAllGroupMemberRows(): List<GroupMemberRow> =
        supabase.from("group_members").select().decodeList<GroupMemberRow>()
}
