package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.GroupTransaction
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Body of [SupabaseGroupRepository.observeGroupTransactions]'s channelFlow. Logic:
 * - Emit the initial fetch of the group's transactions (an empty list if it fails).
 * - On any realtime change (txn or participant), re-fetch the list and re-emit.
 * - Re-fetch and re-emit on every local poke.
 */
internal suspend fun ProducerScope<List<GroupTransaction>>.observeGroupTransactionsProducer(groupId: String) {
    // Prime: emit current state first so the UI doesn't wait for the initial realtime event.
    runCatching { send(SupabaseGroupRepository.queryGroupTransactions(groupId)) }
        .onFailure { Log.w("VelvozaGroups", "queryGroupTransactions failed", it); send(emptyList()) }

    // The counter suffix gives each collection a distinct channel id, even when several collectors
    // observe the same group.
    val txChannelId = "group_tx_${groupId}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}"
    val txChannel = supabase.channel(txChannelId)
    val txChanges = txChannel.postgresChangeFlow<PostgresAction>(schema = "public") {
        table = "group_transactions"
        filter("group_id", FilterOperator.EQ, groupId)
    }
    // Insert, update or delete each triggers a full re-query, not a patch, so every emitted list
    // comes from the server's current rows.
    val txJob = txChanges.onEach { action ->
        runCatching { when (action) {
            is PostgresAction.Insert -> send(SupabaseGroupRepository.queryGroupTransactions(groupId))
            is PostgresAction.Update -> send(SupabaseGroupRepository.queryGroupTransactions(groupId))
            is PostgresAction.Delete -> send(SupabaseGroupRepository.queryGroupTransactions(groupId))
            else -> {}
        } }
    }.launchIn(this)

    // Also watch participant rows (unfiltered) and re-fetch the full list on changes.
    val partChannelId = "group_txpart_${groupId}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}"
    val partChannel = supabase.channel(partChannelId)
    val partChanges = partChannel.postgresChangeFlow<PostgresAction>(schema = "public") {
        table = "group_transaction_participants"
    }
    // Participant changes carry no group filter, so a change in any group re-fetches this group's
    // list.
    val partJob = partChanges.onEach { action ->
        runCatching { when (action) {
            is PostgresAction.Insert -> send(SupabaseGroupRepository.queryGroupTransactions(groupId))
            is PostgresAction.Update -> send(SupabaseGroupRepository.queryGroupTransactions(groupId))
            is PostgresAction.Delete -> send(SupabaseGroupRepository.queryGroupTransactions(groupId))
            else -> {/* ignore */}
        } }
    }.launchIn(this)

    // Local poke — re-fetch whether or not realtime delivers an event.
    val pokeJob = SupabaseGroupRepository.localPokes.onEach {
        // A failed re-fetch here emits nothing, so the last sent list stays the latest value.
        runCatching { send(SupabaseGroupRepository.queryGroupTransactions(groupId)) }
    }.launchIn(this)

    // Subscribe only after both change flows are built and collected. A failed subscribe is
    // logged, and the stream still serves the initial list and pokes.
    runCatching { txChannel.subscribe() }.onFailure { Log.w("VelvozaGroups", "group_tx subscribe failed", it) }
    runCatching { partChannel.subscribe() }.onFailure { Log.w("VelvozaGroups", "group_txpart subscribe failed", it) }

    // This block cannot suspend and the producer scope is closing, so unsubscribe and channel
    // removal are launched on the repository scope, with failures ignored.
    awaitClose {
        txJob.cancel()
        partJob.cancel()
        pokeJob.cancel()
        SupabaseGroupRepository.scope.launch { runCatching { txChannel.unsubscribe(); supabase.realtime.removeChannel(txChannel) } }
        SupabaseGroupRepository.scope.launch { runCatching { partChannel.unsubscribe(); supabase.realtime.removeChannel(partChannel) } }
    }
}
