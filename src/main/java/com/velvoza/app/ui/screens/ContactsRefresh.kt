/*
 * Suspending wrapper that hands the contact refresh to SupabaseFriendRepository, so it must be
 * called from a coroutine.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.remote.SupabaseFriendRepository

internal suspend fun refreshContacts() {
    SupabaseFriendRepository.refresh()
}
