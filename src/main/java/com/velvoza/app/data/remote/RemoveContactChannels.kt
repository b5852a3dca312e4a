package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime

/**
 * Only the channel is used; the string in each pair is ignored.
 */
internal suspend fun removeContactChannels(channels: List<Pair<RealtimeChannel, String>>) {
    for ((channel, _) in channels) {
        // A channel that fails to be removed does not stop the others from being removed
        runCatching { supabase.realtime.removeChannel(channel) }
    }
}
