package com.velvoza.app.data.remote

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits 500 ms, then sets the alias; an empty value clears it. */
private class SetAliasCoroutine(private val id: String, private val clean: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(500)
        // The row is read after the wait, so the latest local fields are copied.
        val local = SupabaseFriendRepository.db.friendDao().getById(id) ?: return
        // An empty alias is stored as null.
        SupabaseFriendRepository.applyOptimisticFriend("UPDATE", local.copy(
            alias = clean.ifEmpty { null },
            updatedAt = System.currentTimeMillis()))
    }
}
