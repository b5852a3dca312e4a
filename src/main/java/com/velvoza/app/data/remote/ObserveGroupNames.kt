/*
 * Sends the full map of group names to a producer on start and again after each change to the
 * public groups table. Failed queries are caught rather than ending the producer, and closing it
 * tears down the listener and the channel.
 */
package com.velvoza.app.data.remote

import android.util.Log
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal suspend fun ProducerScope<Map<String, String>>.observeGroupNames() {
    runCatching { send(SupabaseGroupRepository.queryAllGroupNames()) }.onFailure { e ->
        Log.w("VelvozaGroups", "queryAllGroupNames failed", e)
        // Collectors still get a first value when the initial query fails, here an empty map.
        send(emptyMap())
    }
    // The counter suffix gives each call its own channel id.
    val channelId = "groupnames_${SupabaseGroupRepository.channelSeq.incrementAndGet()}"
    val channel = supabase.realtime.channel(channelId)
    // Re-query all group names whenever the groups table changes.
    val job = channel.postgresChangeFlow<PostgresAction>(schema = "public") {
        table = "groups"
    }.onEach { runCatching { send(SupabaseGroupRepository.queryAllGroupNames()) } }.launchIn(this)
    runCatching { channel.subscribe() }.onFailure { e ->
        Log.w("VelvozaGroups", "groupnames subscribe failed", e)
    }
    // On close, stop listening and remove the realtime channel in the background.
    awaitClose {
        job.cancel()
        // Removal is launched in the repository's scope because the close block itself cannot
        // suspend.
        SupabaseGroupRepository.scope.launch { runCatching { supabase.realtime.removeChannel(channel) } }
    }
}
