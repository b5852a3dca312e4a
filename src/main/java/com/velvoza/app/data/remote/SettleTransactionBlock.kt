package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.sync.OutboxSync
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Unlike the partial settle, this calls the server directly, with no local update; only a call
 * that fails gets an outbox entry.
 */
internal suspend fun settleTransactionBlock(id: String) {
    // One RPC marks the debt settled; a failure is logged and queued in the outbox, whose drains
    // send it again.
    val params = buildJsonObject { put("p_id", id) }
    runCatching {
        supabase.postgrest.rpc("settle_friend_transaction", params)
    }.onFailure {
        Log.w("VelvozaRealtime", "settle_friend_transaction failed", it)
        OutboxSync.enqueueRpc("settle_friend_transaction", params, "friend_transaction", id)
    }
}
