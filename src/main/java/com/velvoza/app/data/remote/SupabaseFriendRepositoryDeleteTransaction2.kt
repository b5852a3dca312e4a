/*
 * Marks a stored transaction deleted with matching updatedAt and deletedAt stamps, writes it
 * optimistically, then drains the outbox.
 */
package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.sync.OutboxSync

internal suspend fun supabaseFriendRepositoryDeleteTransaction2(transactionId: String) {
    val now = System.currentTimeMillis()
    SupabaseFriendRepository.db.friendTransactionDao().getById(transactionId)
        ?.copy(updatedAt = now, deletedAt = now)
        ?.let {
            SupabaseFriendRepository.applyOptimistic(
                operation = "DELETE",
                entity = it
            )
        }
    // The drain runs even when no transaction matched the id and nothing was written.
    Log.d("OutboxDrain", "trigger drain after write (DELETE)")
    OutboxSync.drainOutbox()
}
