/*
 * Streams a map of group balances into the given producer: one query result first, then a fresh
 * query whenever the realtime channel reports any change to group_transactions or the repository
 * signals a local write. Both triggers share one refresh path, and a failed refresh is swallowed
 * so the stream stays open. Closing the producer cancels both collectors and removes the channel.
 */
package com.velvoza.app.data.remote

import android.util.Log
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal suspend fun observeGroupBalances(scope: ProducerScope<Map<String, GroupBalance>>) {
    try {
        scope.send(SupabaseGroupRepository.queryGroupBalances())
    } catch (t: Throwable) {
        Log.w("VelvozaGroups", "queryGroupBalances failed", t)
        // An empty map still gives collectors a first value when the initial query fails.
        scope.send(emptyMap())
    }
    // Without a user id the function stops after that first value and no listeners are set up.
    val uid = SupabaseGroupRepository.currentUserId() ?: return
    // The counter suffix gives every call its own channel name, so two observers for one user
    // never share a channel.
    val channelName = "groupbal_${uid}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}"
    val channel = supabase.channel(channelName)
    val balanceJobs = mutableListOf<Job>()

    // The change flow is registered before subscribe, as the realtime client requires listeners to
    // exist before joining.
    balanceJobs += channel.postgresChangeFlow<PostgresAction>(schema = "public") {
        table = "group_transactions"
    }.onEach { runCatching { scope.send(SupabaseGroupRepository.queryGroupBalances()) } }
        .launchIn(scope)

    // Local writes also trigger a refresh, without waiting for the realtime event.
    balanceJobs += SupabaseGroupRepository.localPokes
        .onEach { runCatching { scope.send(SupabaseGroupRepository.queryGroupBalances()) } }
        .launchIn(scope)

    try {
        // A failed subscribe is only logged, so local pokes still trigger refreshes.
        channel.subscribe()
    } catch (t: Throwable) {
        Log.w("VelvozaGroups", "group balances subscribe failed", t)
    }

    scope.awaitClose {
        balanceJobs.forEach { it.cancel() }
        // Channel removal is launched on the repository's scope, since the producer scope is
        // closing here.
        SupabaseGroupRepository.scope.launch { supabase.realtime.removeChannel(channel) }
    }
}
