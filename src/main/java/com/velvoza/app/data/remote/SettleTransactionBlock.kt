package com.velvoza.app.data.remote

import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Unlike the partial settle, this calls the server directly, with no outbox entry or local update.
 */
internal suspend fun settleTransactionBlock(id: String) {
    // One RPC marks the debt settled; a failure is logged and otherwise ignored.
    runCatching {
        supabase.postgrest.rpc("settle_friend_transaction", buildJsonObject { put("p_id", id) })
    }.onFailure { Log.w("VelvozaRealtime", "settle_friend_transaction failed", it) }
}
