/*
 * Marks a stored friend deleted by copying it with updatedAt and deletedAt set to now, then
 * writing it optimistically.
 */
package com.velvoza.app.data.remote

internal suspend fun supabaseFriendRepositoryDeleteFriend2(id: String) {
    val now = System.currentTimeMillis()
    SupabaseFriendRepository.db.friendDao().getById(id)?.copy(updatedAt = now, deletedAt = now)
        ?.let {
            SupabaseFriendRepository.applyOptimisticFriend("DELETE", it)
        }
}
