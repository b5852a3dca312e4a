package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.OwnProfile
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.local.mapper.toOwnProfile
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.IOException

/**
 * Profile-identity RPCs and profile reads, mirrored into Room.
 */
object SupabaseProfileRepository {
    private val db get() = LocalDatabase.db
    private val currentUserId: String? get() = supabase.auth.currentUserOrNull()?.id

    /**
     * This emits null while Room has no row for the id, and re-emits on every change to that row.
     */
    fun observeOwnProfile(userId: String): Flow<OwnProfile?> =
        db.profileDao().observeProfile(userId).map { it?.toOwnProfile() }

    /**
     * A one-shot snapshot of the authenticated user's own profile from Room (null when there is
     * no session/row).
     */
    suspend fun currentOwnProfile(): OwnProfile? {
        // This reads Room only, with no network call. It returns null if no refresh has stored the
        // row yet.
        val id = currentUserId ?: return null
        return db.profileDao().getById(id)?.toOwnProfile()
    }

    /**
     * Pull the authenticated user's own profile row from Supabase and upsert it into Room.
     * No-op when there is no session or no row.
     */
    suspend fun refreshOwnProfile() {
        val id = currentUserId ?: return
        refreshOwnProfileIntoRoom(id, ownProfileFetcher)
    }

    /**
     * Fetcher for the own profile row: the live Supabase profile SELECT by default, replaceable
     * (e.g. by a fake in tests).
     */
    internal var ownProfileFetcher: OwnProfileFetcher = object : OwnProfileFetcher {
        override suspend fun fetch(userId: String): ProfileRow? =
            supabase.from("profiles").select {
                filter { eq("id", userId) }
            }.decodeList<ProfileRow>().firstOrNull()
    }

    internal interface OwnProfileFetcher {
        suspend fun fetch(userId: String): ProfileRow?
    }

    /**
     * The shared upsert core: fetch your own profile row and write it to Room via
     * `profileDao().upsert(.toEntity(now))`. No-op when the fetcher returns null.
     */
    internal suspend fun refreshOwnProfileIntoRoom(userId: String, fetcher: OwnProfileFetcher) {
        // A null row leaves any existing Room row untouched.
        val row = fetcher.fetch(userId) ?: return
        // updatedAt is the local write time, not a server value.
        db.profileDao().upsert(row.toEntity(System.currentTimeMillis()))
    }

    // Read the authenticated user's own username + display name; null when missing or blank.
    suspend fun currentUsername(): String? {
        val userId = currentUserId ?: return null
        val row = supabase.from("profiles").select {
            filter { eq("id", userId) }
        }.decodeList<ProfileRow>().firstOrNull()
        return row?.username?.takeIf { it.isNotBlank() }
    }

    suspend fun currentDisplayName(): String? {
        val userId = currentUserId ?: return null
        val row = supabase.from("profiles").select {
            filter { eq("id", userId) }
        }.decodeList<ProfileRow>().firstOrNull()
        return row?.displayName?.takeIf { it.isNotBlank() }
    }

    @Throws(UsernameTakenException::class)
    suspend fun setProfile(displayName: String, username: String) {
        // This throws IllegalStateException before any RPC when there is no session.
        val uid = currentUserId ?: error(AppContextHolder.context.getString(R.string.error_not_authenticated))
        try {
            supabase.postgrest.rpc(
                "set_profile",
                buildJsonObject { put("p_display_name", displayName.trim()); put("p_username", username.trim()) },
            )
        } catch (e: Throwable) {
            val msg = (e.message ?: "")
            // SQLSTATE 23505 is the Postgres unique_violation code. The message is matched as text
            // because the error type carries no structured code.
            if (msg.contains("23505") || msg.contains("duplicate key", true) ||
                msg.contains("already exists", true) || msg.contains("unique", true)
            ) {
                throw UsernameTakenException()
            }
            // Any error that does not look like a uniqueness clash is rethrown unchanged.
            throw e
        }
        // Reflect the change in Room; a local failure is ignored.
        runCatching {
            val now = System.currentTimeMillis()
            // The existing row is copied so that fields not edited here are kept. A missing row is
            // created with the fourth field null. The trimmed values match what the server
            // received.
            val existing = db.profileDao().getById(uid)
            db.profileDao().upsert(
                (existing?.copy(username = username.trim(), displayName = displayName.trim(), updatedAt = now))
                    ?: ProfileEntity(uid, username.trim(), displayName.trim(), null, now),
            )
        }
    }

    suspend fun checkUsernameAvailable(candidate: String): UsernameCheckResult =
        try {
            val result = supabase.postgrest.rpc(
                "check_username_available",
                buildJsonObject { put("candidate", candidate.trim()) },
            )
            // A decode failure also lands in the catch below and is reported as NETWORK_ERROR.
            result.decodeAs<UsernameCheckResult>()
        } catch (_: Throwable) {
            // Any failure is reported as a network error.
            UsernameCheckResult.NETWORK_ERROR
        }

    /**
     * Profile edit: change username and display name together via set_profile_identity.
     */
    suspend fun setProfileIdentity(username: String, displayName: String): SetIdentityResult {
        // The id is read before the RPC. Room is only touched when it was non-null and the server
        // reported ok.
        val uid = currentUserId
        val result = supabase.postgrest.rpc(
            "set_profile_identity",
            buildJsonObject { put("p_username", username.trim()); put("p_display_name", displayName.trim()) },
        ).decodeAs<SetIdentityResult>()
        if (result.ok && uid != null) {
            try {
                val now = System.currentTimeMillis()
                val existing = db.profileDao().getById(uid)
                db.profileDao().upsert(
                    (existing?.copy(username = username.trim(), displayName = displayName.trim(), updatedAt = now))
                        ?: ProfileEntity(uid, username.trim(), displayName.trim(), null, now),
                )
            } catch (_: Throwable) { /* the Room update is best-effort */ }
        }
        return result
    }

    /** Read the authenticated user's own notification_prefs JSONB as a Map<String, Boolean>. */
    suspend fun currentNotificationPrefs(): Map<String, Boolean> {
        val userId = currentUserId ?: return emptyMap()
        val row = supabase.from("profiles").select {
            filter { eq("id", userId) }
        }.decodeList<ProfileRow>().firstOrNull()
        // Entries whose value is not a JSON boolean are dropped. For example,
        // {"a":true,"b":"x","c":null} becomes {a=true}.
        return row?.notificationPrefs?.mapNotNull { (k, v) ->
            (v as? JsonPrimitive)?.booleanOrNull?.let { k to it }
        }?.toMap() ?: emptyMap()
    }

    suspend fun setNotificationPrefs(prefs: Map<String, Boolean>) {
        supabase.postgrest.rpc(
            "set_notification_prefs",
            buildJsonObject {
                // The map is sent as a nested object, for example {"p_prefs":{"push":true}}. An
                // empty map sends {"p_prefs":{}}.
                put("p_prefs", buildJsonObject { prefs.forEach { (k, v) -> put(k, v) } })
            },
        )
    }

    suspend fun getPaypalHandle(): String? {
        val uid = currentUserId ?: return null
        return supabase.from("payment_handles").select {
            filter { eq("profile_id", uid) }
        }.decodeList<PaymentHandleRow>().firstOrNull()?.paypalHandle?.takeIf { it.isNotBlank() }
    }

    suspend fun setPaypalHandle(handle: String) {
        supabase.postgrest.rpc(
            "set_paypal_handle",
            buildJsonObject { put("p_handle", handle.trim()) },
        )
    }

    /**
     * Sign in with username + password via the `signin` Edge Function, which returns session
     * tokens; those tokens are imported into the supabase-kt client. Throws
     * [IllegalStateException] ("Invalid login credentials") when no usable tokens come back.
     */
    @Throws(IOException::class)
    suspend fun signInWithUsername(username: String, password: String) {
        // Every failure is caught here, including a failure to decode the body. Only transport
        // errors escape, and a wrapped one is detected through its cause.
        val tokens = runCatching {
            val response = supabase.functions.invoke("signin") {
                contentType(ContentType.Application.Json)
                setBody(
                    buildJsonObject {
                        put("username", username.trim())
                        // The password is sent exactly as typed. Only the username is trimmed.
                        put("password", password)
                    }.toString(),
                )
            }
            response.body<SigninTokens>()
        }.getOrElse { error ->
            // Other failures map to the invalid-credentials message below.
            // Network/transport failures must NOT be misreported as bad credentials, so they
            // are rethrown.
            if (error is IOException || error.cause is IOException) throw error
            // An empty SigninTokens is returned so that the blank-token check below decides the
            // outcome, rather than the original exception.
            SigninTokens()
        }
        // Both tokens must be present. A session with autoRefresh needs the refresh token as well
        // as the access token.
        if (tokens.accessToken.isBlank() || tokens.refreshToken.isBlank()) {
            throw IllegalStateException("Invalid login credentials")
        }
        supabase.auth.importAuthToken(
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            retrieveUser = true,
            autoRefresh = true,
        )
    }

    /**
     * Look up display_name for a list of profile IDs from the profiles table; blank names are
     * left out.
     */
    suspend fun displayNamesFor(profileIds: List<String>): Map<String, String> {
        // Duplicates are removed before building the IN filter. An empty list returns without any
        // query.
        val dedup = profileIds.distinct()
        if (dedup.isEmpty()) return emptyMap()
        return supabase.from("profiles")
            .select { filter { isIn("id", dedup) } }
            .decodeList<ProfileRow>()
            .filter { !it.displayName.isNullOrBlank() }
            .associate { it.id to it.displayName!! }
    }

    /**
     * Look up username for a list of profile IDs from the profiles table; blank usernames are
     * left out.
     */
    suspend fun usernamesFor(profileIds: List<String>): Map<String, String> {
        val dedup = profileIds.distinct()
        if (dedup.isEmpty()) return emptyMap()
        return supabase.from("profiles")
            .select { filter { isIn("id", dedup) } }
            .decodeList<ProfileRow>()
            .filter { !it.username.isNullOrBlank() }
            .associate { it.id to it.username!! }
    }

    /**
     * Any failure yields false after logging only the exception message. Callers get no error
     * detail.
     */
    suspend fun deleteAccount(): Boolean = runCatching {
        // empty JSON body
        supabase.functions.invoke("delete-account") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {}.toString())
        }
    }
        .onFailure { Log.w("DeleteAccount", "delete-account failed: ${it.message}") }
        .isSuccess
}
