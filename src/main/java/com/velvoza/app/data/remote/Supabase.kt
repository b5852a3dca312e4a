package com.velvoza.app.data.remote

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseExperimental
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.UrlLauncher
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import kotlinx.serialization.json.Json

/**
 * The one backend client every repository talks through: auth, tables and RPCs, realtime and
 * edge functions. Its URL and key are the non-translatable strings supabase_url and
 * supabase_anon_key; it is built on first use, so AppContextHolder.init() must have run.
 * As supabase-kt does on Android, the session is kept in the app's preferences and sign-in
 * pages of third parties (Google) open in the browser.
 */
@OptIn(SupabaseExperimental::class)
val supabase: SupabaseClient by lazy {
    val context = AppContextHolder.context
    createSupabaseClient(
        supabaseUrl = context.getString(R.string.supabase_url),
        supabaseKey = context.getString(R.string.supabase_anon_key),
    ) {
        install(Auth) {
            sessionManager = PreferencesSessionManager(context.getSharedPreferences("supabase_auth", Context.MODE_PRIVATE))
            urlLauncher = object : UrlLauncher {
                override suspend fun openUrl(supabase: SupabaseClient, url: String) {
                    AppContextHolder.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
        install(Postgrest)
        install(Realtime)
        install(Functions)
    }
}

private class PreferencesSessionManager(private val prefs: SharedPreferences) : SessionManager {
    override suspend fun saveSession(session: UserSession) {
        prefs.edit().putString("session", Json.encodeToString(UserSession.serializer(), session)).apply()
    }

    override suspend fun loadSession(): UserSession =
        Json.decodeFromString(UserSession.serializer(), prefs.getString("session", null) ?: error("no session"))

    override suspend fun deleteSession() {
        prefs.edit().remove("session").apply()
    }
}
