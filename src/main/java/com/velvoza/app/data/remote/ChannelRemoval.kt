/*
 * Removes a realtime channel from the shared client and discards any failure from that removal.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime

private class ChannelRemoval(private val channel: RealtimeChannel) {
    suspend fun remove() {
        runCatching { supabase.realtime.removeChannel(channel) }
    }
}
