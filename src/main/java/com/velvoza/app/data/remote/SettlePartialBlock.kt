package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.sync.OutboxSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.math.abs

/**
 * Partial settle via a typesafe outbox RPC. The optimistic bump is done locally:
 * `settledAmountMinor` grows by the settled amount and `settled` flips true once it
 * reaches the full absolute amount. Then the outbox is drained and the data refreshed.
 */
internal suspend fun settlePartialBlock(transactionId: String, amountMinor: Long) {
    val now = System.currentTimeMillis()
    SupabaseFriendRepository.db.friendTransactionDao().getById(transactionId)?.let { row ->
        // The debt counts as settled once the settled total reaches its absolute size.
        val cap = abs(row.amountMinor)
        // Example: amountMinor -500 gives cap 500; with 300 already settled, paying 250 makes 550,
        // which reaches the cap and marks it settled.
        val newSettled = row.settledAmountMinor + amountMinor
        SupabaseFriendRepository.db.friendTransactionDao().upsert(
            row.copy(
                settledAmountMinor = newSettled,
                settled = row.settled || newSettled >= cap,
                updatedAt = now
            )
        )
    }
    // The RPC is queued whether or not the row exists locally, so the server applies the settle
    // either way.
    val payload = buildJsonObject {
        put("p_id", transactionId)
        put("p_amount_minor", amountMinor)
    }
    OutboxSync.enqueueRpc(
        "settle_friend_transaction_partial",
        payload,
        "friend_transaction",
        transactionId
    )
    Log.d("OutboxDrain", "trigger drain after write (SETTLE rpc)")
    OutboxSync.drainOutbox()
    SupabaseFriendRepository.refresh()
}
