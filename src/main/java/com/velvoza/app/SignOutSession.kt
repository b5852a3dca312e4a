package com.velvoza.app

import com.velvoza.app.data.remote.supabase
import io.github.jan.supabase.auth.auth

/**
 * Ends the Supabase session; failures are ignored.
 */
internal suspend fun signOutSession() {
    // Any exception from signOut is swallowed, so callers continue as if signed out.
    runCatching { supabase.auth.signOut() }
}
