package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.OutboxSync

/**
 * Sets the editable activity date of a friend transaction.
 *
 * The edit stamps `updated_at` fresh (this write) and goes through the syncable
 * update path, landing on the outbox like an Add/Edit. The outbox is drained
 * whether or not the row was found locally.
 */
internal suspend fun setTransactionDateBlock(transactionId: String, dateMillis: Long) {
    val now = System.currentTimeMillis()
    val existing = SupabaseFriendRepository.db.friendTransactionDao().getById(transactionId)
    // If the row isn't stored locally, nothing is written or queued, yet the outbox below is still
    // drained.
    if (existing != null) {
        val updated = existing.copy(occurredOn = SupabaseFriendRepository.millisToIsoDate(dateMillis), updatedAt = now)
        SupabaseFriendRepository.applyOptimistic("UPDATE", updated)
    }
    OutboxSync.drainOutbox()
}
