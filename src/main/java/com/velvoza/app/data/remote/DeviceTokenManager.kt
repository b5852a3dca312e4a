/*
 * Keeps this device's Firebase push token registered for the signed-in user and removes it on
 * request. Tokens arrive through registerToken on a background scope or are fetched from Firebase
 * by the suspend methods. One upsert call does the registration and is skipped while the token and
 * user match the last success; unregistering clears that remembered pair.
 */
package com.velvoza.app.data.remote

import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Keeps the signed-in user's FCM push token registered server-side.
 * Best-effort: failures are logged, never thrown.
 */
object DeviceTokenManager {
    private const val TAG = "VelvozaFcm"
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later registrations.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set only after a successful upsert and compared with registeredForUser, so a new token or
     * another user sends a fresh upsert.
     */
    private var registeredToken: String? = null
    private var registeredForUser: String? = null

    fun registerToken(token: String) {
        scope.launch { upsertIfSession(token) }
    }

    /** Fetches the current token and registers it; safe no-op when signed out. */
    suspend fun registerCurrentToken() {
        runCatching {
            val token = currentFcmToken()
            upsertIfSession(token)
        }.onFailure { Log.w(TAG, "fetch/register FCM token failed", it) }
    }

    /** Removes this device's token and forgets the cached registration. */
    suspend fun unregisterCurrentToken() {
        runCatching {
            val token = currentFcmToken()
            supabase.from("device_tokens").delete { filter { eq("token", token) } }
        }.onFailure { Log.w(TAG, "device token unregister failed", it) }
        // Cleared even when the fetch or delete failed, so the next registration reaches the
        // server.
        registeredToken = null
        registeredForUser = null
    }

    private suspend fun upsertIfSession(token: String) {
        // Without a signed-in user this returns quietly and leaves the cache as it was.
        val user = supabase.auth.currentUserOrNull() ?: return
        val userId = user.id ?: return
        if (token == registeredToken && userId == registeredForUser) return
        runCatching {
            supabase.postgrest.rpc(
                function = "upsert_device_token",
                parameters = buildJsonObject {
                    put("p_token", token)
                    put("p_platform", "android")
                    put("p_device_model", Build.MODEL)
                },
            )
            // Reached only when rpc did not throw, so a failed upsert is retried on the next call.
            registeredToken = token
            registeredForUser = userId
        }.onFailure { Log.w(TAG, "upsert_device_token failed", it) }
    }

    /**
     * A Firebase failure is thrown here and caught by the caller's runCatching.
     */
    private suspend fun currentFcmToken(): String = suspendCancellableCoroutine { cont ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { cont.resume(it) }
            .addOnFailureListener { cont.resumeWithException(it) }
    }
}
