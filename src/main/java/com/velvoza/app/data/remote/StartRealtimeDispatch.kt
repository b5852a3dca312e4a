package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.sync.RealtimeRouter
import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Realtime events on friend transactions are routed by table through [RealtimeRouter].
 */
internal suspend fun startRealtimeDispatch(action: PostgresAction) {
    Log.d(
        "VelvozaRealtime",
        "event=${action::class.simpleName} owner_id=${SupabaseFriendRepository.ownerIdOf(action)}"
    )
    // A router failure is swallowed so the local delete below still runs.
    runCatching { RealtimeRouter.dispatch("friend_transactions", action) }
    // A realtime DELETE carries the row's id in `oldRecord`, so remove it locally by id.
    if (action is PostgresAction.Delete) {
        // A missing or null id leaves the local store unchanged.
        action.oldRecord["id"]?.jsonPrimitive?.contentOrNull?.let {
            SupabaseFriendRepository.removeTransactionLocally(it)
        }
    }
}
