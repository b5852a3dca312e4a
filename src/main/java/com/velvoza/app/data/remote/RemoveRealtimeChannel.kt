package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime

private suspend fun removeRealtimeChannel(channel: RealtimeChannel) {
    // Failures while removing the channel are ignored.
    runCatching {
        // The caller gets no signal whether the channel was removed.
        supabase.realtime.removeChannel(channel)
    }
}
