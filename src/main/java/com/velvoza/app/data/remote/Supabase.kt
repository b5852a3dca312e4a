package com.velvoza.app.data.remote

import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime

/**
 * The one backend client every repository talks through: auth, tables and RPCs, realtime and
 * edge functions. Its URL and key are the non-translatable strings supabase_url and
 * supabase_anon_key; it is built on first use, so AppContextHolder.init() must have run.
 */
val supabase: SupabaseClient by lazy {
    val context = AppContextHolder.context
    createSupabaseClient(
        supabaseUrl = context.getString(R.string.supabase_url),
        supabaseKey = context.getString(R.string.supabase_anon_key),
    ) {
        install(Auth)
        install(Postgrest)
        install(Realtime)
        install(Functions)
    }
}
