/*
 * Streams the member rows of one group: it sends one query result up front, then re-runs the same
 * query whenever a realtime change for that group arrives or localPokes emits. A failed query is
 * logged and sent as an empty list.
 */
package com.velvoza.app.data.remote

import android.util.Log
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal fun observeGroupMemberRows(groupId: String): Flow<List<GroupMemberRow>> = callbackFlow {
    // Friends are refreshed only while the cached list is empty, and a failed refresh is ignored.
    if (SupabaseFriendRepository.friends.value.isEmpty()) {
        runCatching { SupabaseFriendRepository.refresh() }
    }
    runCatching { send(SupabaseGroupRepository.queryGroupMemberRows(groupId)) }
        .onFailure {
            Log.w("VelvozaGroups", "queryGroupMemberRows failed", it)
            send(emptyList())
        }
    // The counter suffix keeps names distinct per collection: group g1 with channelSeq at 3 gets
    // group_mem_g1_4.
    val channelName =
        "group_mem_${groupId}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}"
    val channel = supabase.realtime.channel(channelName)
    // Event contents are unused; any change to this group's rows triggers a full re-query.
    val job = channel.postgresChangeFlow<PostgresAction>("public") {
        table = "group_members"
        filter("group_id", FilterOperator.EQ, groupId)
    }.onEach {
        runCatching {
            send(SupabaseGroupRepository.queryGroupMemberRows(groupId))
        }.onFailure {
            Log.w("VelvozaGroups", "group_members reload after realtime failed", it)
            send(emptyList())
        }
    }.launchIn(this)
    val pokeJob = SupabaseGroupRepository.localPokes
        .onEach {
            runCatching {
                send(SupabaseGroupRepository.queryGroupMemberRows(groupId))
            }.onFailure {
                Log.w("VelvozaGroups", "group_members reload after local poke failed", it)
                send(emptyList())
            }
        }
        .launchIn(this)
    // Subscribing happens after both listeners exist and does not wait; if it fails, only the
    // first snapshot and local pokes arrive.
    runCatching { channel.subscribe(blockUntilSubscribed = false) }
        .onFailure { Log.w("VelvozaGroups", "group_mem subscribe failed", it) }
    awaitClose {
        job.cancel()
        pokeJob.cancel()
        // The producer is closing, so the channel is torn down on the repository scope.
        SupabaseGroupRepository.scope.launch {
            runCatching { channel.unsubscribe() }
            runCatching { supabase.realtime.removeChannel(channel) }
        }
    }
}
