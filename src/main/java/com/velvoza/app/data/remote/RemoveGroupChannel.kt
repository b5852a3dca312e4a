package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime

/**
 * Removes the group realtime channel, ignoring failures.
 */
internal suspend fun removeGroupChannel(channel: RealtimeChannel) {
    // Any exception from removal is swallowed, so callers never see a failure.
    runCatching {
        supabase.realtime.removeChannel(channel)
    }
}
