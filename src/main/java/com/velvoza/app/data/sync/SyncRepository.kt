/*
 * Runs one sync pass by starting a child coroutine per remote repository and logging each child's
 * error under a shared tag instead of throwing it to the caller.
 */
package com.velvoza.app.data.sync

import android.util.Log
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.SupabaseNotificationRepository
import com.velvoza.app.data.remote.SupabaseProfileRepository
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Refreshes every domain repository in parallel from Supabase. A failure in one refresh is
 * logged and does not cancel the others.
 */
object SyncRepository {

    private const val TAG = "VelvozaSync"

    /**
     * Returns only after all four children end, since coroutineScope waits for its children, so
     * the return marks the end of the pass whether or not any refresh succeeded.
     */
    suspend fun refreshAll() {
        coroutineScope {
            launch {
                // runCatching turns a thrown exception into a result, so no child fails and the
                // scope never cancels its siblings.
                runCatching { SupabaseProfileRepository.refreshOwnProfile() }
                    .onFailure { Log.w(TAG, "own profile bulk refresh failed", it) }
            }
            launch {
                runCatching { SupabaseFriendRepository.refresh() }
                    .onFailure { Log.w(TAG, "friends bulk refresh failed", it) }
            }
            launch {
                runCatching { SupabaseGroupRepository.refreshAllGroupsIntoRoom() }
                    .onFailure { Log.w(TAG, "groups bulk refresh failed", it) }
            }
            launch {
                runCatching { SupabaseNotificationRepository.refresh() }
                    .onFailure { Log.w(TAG, "notifications bulk refresh failed", it) }
            }
        }
    }
}
