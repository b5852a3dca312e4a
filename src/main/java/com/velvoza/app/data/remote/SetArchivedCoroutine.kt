/*
 * Archives or unarchives a friend by copying the local row with the new flag and a fresh
 * updatedAt, then passing it to applyOptimisticFriend as an UPDATE.
 */
package com.velvoza.app.data.remote

import kotlinx.coroutines.CoroutineScope

/** Archive/unarchive a friend — immediate optimistic UPDATE (no delay). */
private class SetArchivedCoroutine(private val id: String, private val value: Boolean) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // If the friend is not stored locally, nothing happens.
        val local = SupabaseFriendRepository.db.friendDao().getById(id) ?: return
        SupabaseFriendRepository.applyOptimisticFriend(
            "UPDATE", local.copy(archived = value, updatedAt = System.currentTimeMillis()))
    }
}
