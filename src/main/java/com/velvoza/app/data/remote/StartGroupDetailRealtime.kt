/*
 * Opens the realtime subscriptions behind one group's detail view and records them so
 * stopGroupDetailRealtime can release them later. Each of the three change flows runs a
 * GroupDetailRefreshJob built from the receiver scope and groupId. Those flows are collected in
 * SupabaseGroupRepository.scope rather than in the caller's scope. The channels are created and
 * their flows launched first, then subscribed in order. Only after all three subscribe are the
 * channels and jobs stored in the repository's shared maps.
 */
package com.velvoza.app.data.remote

import android.util.Log
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** Subscribe to the detailed view of [groupId] with three realtime channels:
 * `group_transactions` and `group_members` carry a `group_id` filter;
 * `group_transaction_participants` does not.
 *
 * Channel ids carry a counter suffix from `channelSeq`, so every subscription gets a fresh id.
 * Subscribe failures are logged and swallowed. */
@Suppress("TooGenericExceptionCaught")
internal suspend fun CoroutineScope.startGroupDetailRealtime(groupId: String) {
    try {
        val txChannel = supabase.realtime.channel(
            "gd_tx_${groupId}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}",
        )
        val partChannel = supabase.realtime.channel(
            "gd_part_${groupId}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}",
        )
        val memChannel = supabase.realtime.channel(
            "gd_mem_${groupId}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}",
        )
        // launchIn returns one Job per flow, and this list keeps the transaction, participant,
        // member order, matching the channel list stored below.
        val jobs = listOf(
            txChannel.postgresChangeFlow<PostgresAction>(schema = "public") {
                table = "group_transactions"
                filter(column = "group_id", operator = FilterOperator.EQ, value = groupId)
            }.onEach(GroupDetailRefreshJob(this, groupId)).launchIn(SupabaseGroupRepository.scope),
            partChannel.postgresChangeFlow<PostgresAction>(schema = "public") {
                // A participant change in any group reloads this group.
                table = "group_transaction_participants"
                // no group_id filter on this table
            }.onEach(GroupDetailRefreshJob(this, groupId)).launchIn(SupabaseGroupRepository.scope),
            memChannel.postgresChangeFlow<PostgresAction>(schema = "public") {
                table = "group_members"
                filter(column = "group_id", operator = FilterOperator.EQ, value = groupId)
            }.onEach(GroupDetailRefreshJob(this, groupId)).launchIn(SupabaseGroupRepository.scope),
        )
        // If any subscribe call throws, even after an earlier one succeeded, the flows and all
        // three channels are torn down before the failure is rethrown to the outer catch.
        try {
            txChannel.subscribe()
            partChannel.subscribe()
            memChannel.subscribe()
        } catch (failure: Throwable) {
            jobs.forEach { it.cancel() }
            // NonCancellable lets the suspending removals finish even when the failure was a
            // cancellation of this coroutine.
            withContext(NonCancellable) {
                listOf(txChannel, partChannel, memChannel).forEach {
                    runCatching { supabase.realtime.removeChannel(it) }
                }
            }
            throw failure
        }
        // Both maps are written under the groupSubRefs lock, so an entry already stored for
        // groupId is replaced in both together.
        synchronized(SupabaseGroupRepository.groupSubRefs) {
            SupabaseGroupRepository.groupSubChannels[groupId] = listOf(txChannel, partChannel, memChannel)
            SupabaseGroupRepository.groupSubJobs[groupId] = jobs
        }
    } catch (failure: Throwable) {
        Log.w("VelvozaGroups", "group detail realtime subscribe failed", failure)
    }
}
