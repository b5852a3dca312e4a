/*
 * Opens one realtime channel per group and shopping-list table and forwards every public-schema
 * change to RealtimeRouter, tagged with its table. The channels and collector jobs are stored in
 * SupabaseGroupRepository only once every subscribe succeeds; any failure is logged, not thrown.
 */
package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.sync.RealtimeRouter
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Subscribe realtime global cho các bảng nhóm và danh sách mua sắm.
 * Channel này không filter theo group, chỉ theo bảng.
 */
internal object GlobalGroupRealtimeSubscriber {
    suspend operator fun invoke() {
        runCatching {
            val tables = listOf(
                "groups",
                "group_members",
                "group_transactions",
                "group_transaction_participants",
                "shopping_lists",
                "shopping_list_members",
                "shopping_list_items",
            )
            // The counter suffix keeps each name unique across calls, e.g. global_groups_5.
            val channels = tables.map { table ->
                supabase.realtime.channel("global_${table}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}")
            }
            // Collectors start before subscribe so the listeners exist when the channels join; a
            // failing dispatch is swallowed and cannot end the flow.
            val jobs = channels.mapIndexed { index, channel ->
                channel.postgresChangeFlow<PostgresAction>(schema = "public") {
                    this.table = tables[index]
                }.onEach { action ->
                    runCatching { RealtimeRouter.dispatch(tables[index], action) }
                }.launchIn(SupabaseGroupRepository.scope)
            }
            // Any failed subscribe tears down every channel and job, including ones already
            // joined, then rethrows so the failure is logged below.
            try {
                channels.forEach { it.subscribe() }
            } catch (e: Throwable) {
                jobs.forEach { it.cancel() }
                channels.forEach { runCatching { supabase.realtime.removeChannel(it) } }
                throw e
            }
            // Locks on the repository object so both fields are replaced together.
            synchronized(SupabaseGroupRepository) {
                SupabaseGroupRepository.globalChannels = channels
                SupabaseGroupRepository.globalJobs = jobs
            }
        }.onFailure {
            Log.w("VelvozaGroups", "global groups realtime subscribe failed", it)
        }
    }
}
