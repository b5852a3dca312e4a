/*
 * Streams one group: it sends an initial fetch, then refetches and sends again on each realtime
 * change to that group's row. The change flow is registered before subscribe, which the realtime
 * client requires, and closing the producer tears both down.
 */
package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.Group
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class ObserveGroupProducer(private val id: String) {
    suspend fun ProducerScope<Group?>.produce() {
        // A failed first fetch sends null, so collectors still get a first value.
        runCatching { send(SupabaseGroupRepository.getGroup(id)) }
            .onFailure { send(null) }

        // The counter suffix keeps names distinct, e.g. two observers of group 7 get group_7_1 and
        // group_7_2.
        val channelName = "group_${id}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}"
        val channel = supabase.realtime.channel(channelName)
        val job = channel.postgresChangeFlow<PostgresAction>("public") {
            table = "groups"
            filter("id", FilterOperator.EQ, id)
        }
            .onEach { runCatching { send(SupabaseGroupRepository.getGroup(id)) } }
            .launchIn(this)
        // A subscribe failure is only logged, and the producer stays open.
        runCatching { channel.subscribe() }
            .onFailure { Log.w("VelvozaGroups", "group subscribe failed", it) }

        awaitClose {
            job.cancel()
            // Removal runs in the repository scope because the awaitClose block cannot suspend.
            SupabaseGroupRepository.scope.launch {
                runCatching { supabase.realtime.removeChannel(channel) }
            }
        }
    }
}
