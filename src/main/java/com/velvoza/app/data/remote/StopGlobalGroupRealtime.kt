package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.Job

/** Cancel the global group-list jobs and remove their channels; removal failures are ignored. */
@Suppress("TooGenericExceptionCaught")
internal suspend fun stopGlobalGroupRealtime(jobs: List<Job>, channels: List<RealtimeChannel>) {
    // Collectors stop before their channels are removed.
    jobs.forEach { it.cancel() }
    channels.forEach { channel ->
        try {
            // Each removal has its own try, so one failure still lets the remaining channels be
            // removed.
            supabase.realtime.removeChannel(channel)
        } catch (_: Throwable) {
            // Best-effort unsubscribe
        }
    }
}
