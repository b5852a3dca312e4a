/*
 * Removes a realtime channel from the shared client and ignores any error that removal throws.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime

private suspend fun removeRealtimeChannel(channel: RealtimeChannel) {
    runCatching { supabase.realtime.removeChannel(channel) }
}
