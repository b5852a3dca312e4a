/*
 * Cancels the jobs stored for a group, then removes its stored channels from realtime, where one
 * failed removal does not stop the rest.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.realtime

/** Release a group's detailed-view channels. */
@Suppress("TooGenericExceptionCaught")
internal suspend fun stopGroupDetailRealtime(groupId: String) {
    SupabaseGroupRepository.groupSubJobs.remove(groupId)?.forEach { it.cancel() }
    // The jobs are cancelled even when no channels are stored.
    val channels = SupabaseGroupRepository.groupSubChannels.remove(groupId) ?: return
    channels.forEach { channel ->
        try {
            supabase.realtime.removeChannel(channel)
        } catch (_: Throwable) {
            // Best-effort unsubscribe
        }
    }
}
