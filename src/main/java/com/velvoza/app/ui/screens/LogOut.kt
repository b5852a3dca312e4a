package com.velvoza.app.ui.screens

import com.velvoza.app.data.remote.DeviceTokenManager
import com.velvoza.app.data.remote.supabase

import io.github.jan.supabase.auth.auth

internal suspend fun performLogout(
    isLoggingOut: (Boolean) -> Unit,
    showLogoutDialog: (Boolean) -> Unit
) {
    // The dialog state is always reset, even if one of the calls fails.
    try {
        // If unregistering throws, sign-out is skipped and the exception still propagates after
        // the finally block resets both flags.
        DeviceTokenManager.unregisterCurrentToken()
        supabase.auth.signOut()
    } finally {
        isLoggingOut(false)
        showLogoutDialog(false)
    }
}
