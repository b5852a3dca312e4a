package com.velvoza.app.data.remote

import android.util.Log

import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.sync.OutboxSync

import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.decodeOldRecord
import io.github.jan.supabase.realtime.decodeRecord
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Supabase-backed friend repository.
 */
internal object SupabaseFriendRepository {

    /**
     * Subscribes to changes of the caller's rows in `friend_transactions` on the
     * `friend_tx_{userId}` channel (filter: owner_id = caller). The change flow is
     * collected in the repository scope; a failed subscription is only logged.
     */
    private suspend fun CoroutineScope.subscribeFriendTransactions(userId: String) {
        // Any exception thrown while setting up or subscribing is only logged, so the caller
        // continues without live updates.
        runCatching {
            val client = supabase
            val channelId = "friend_tx_$userId"
            val channel = client.realtime.channel(channelId) {}
            // Both are assigned before subscribe(), so they are already held if subscribing fails.
            realtimeChannel = channel
            realtimeJob = channel
                .postgresChangeFlow<PostgresAction>(schema = "public") {
                    table = "friend_transactions"
                    // Limits events to rows owned by the caller. Other users' rows never reach the
                    // local store through this channel.
                    filter("owner_id", FilterOperator.EQ, userId)
                }
                .onEach { action ->
                    when (action) {
                        is PostgresAction.Insert -> action.decodeRecord<FriendTxRow>()
                            .let { applyRemote(it.id, it.friendId, it.date, it.amount, it.description, it.category, it.note, it.totalAmount, it.splitType, it.paidByOwner) }
                        is PostgresAction.Update -> action.decodeRecord<FriendTxRow>()
                            .let { applyRemote(it.id, it.friendId, it.date, it.amount, it.description, it.category, it.note, it.totalAmount, it.splitType, it.paidByOwner) }
                        is PostgresAction.Delete -> action.decodeOldRecord<FriendTxRow>()
                            .let { applyRemoteDelete(it.id) }
                        else -> Unit
                    }
                }
                .launchIn(scope)

            // The change flow is registered above, before subscribing, because supabase-kt only
            // delivers postgres changes to flows created before subscribe().
            channel.subscribe()
            Log.d("VelvozaRealtime", "subscribed to friend_transactions for $userId")
        }.onFailure { e ->
            Log.d("VelvozaRealtime", "subscribe failed: ${e.message}")
        }
    }

    private suspend fun removeRealtimeChannel(channel: RealtimeChannel) {
        try {
            supabase.realtime.removeChannel(channel)
        } catch (e: Throwable) { /* best-effort cleanup */ }
    }

    // ── Writes — delegate to the offline-first data layer ─────────────
    //
    // A write goes to Room and the local outbox (via applyOptimistic), then an
    // outbox drain is triggered.

    private suspend fun writeTransaction(
        transactionId: String,
        friendId: String,
        amountMinor: Int,
        cleanDescription: String,
        category: String,
        cleanNote: String,
        totalAmountMinor: Long,
        splitType: String,
        paidByOwner: Boolean,
        dateMillis: Long,
    ) {
        // One timestamp serves as updatedAt for both a newly built row and the edited copy.
        val now = System.currentTimeMillis()
        val isoDate = millisToIsoDate(dateMillis)
        val dao = db.friendTransactionDao()
        // Start from the stored row when there is one, so fields not edited here
        // are carried over into the outbox payload.
        val existing = dao.getById(transactionId) ?: FriendTransactionEntity(
            id = transactionId,
            ownerId = currentUserId() ?: "",
            friendId = friendId,
            amount = amountMinor,
            date = isoDate,
            updatedAt = now,
        )
        // friendId is taken from the parameter only when no row is stored. An existing row keeps
        // its stored friendId.
        val entity = existing.copy(
            amount = amountMinor,
            description = cleanDescription,
            category = category,
            note = cleanNote,
            totalAmount = totalAmountMinor,
            splitType = splitType,
            paidByOwner = paidByOwner,
            date = isoDate,
            updatedAt = now,
        )
        // The action is always "UPDATE", even when the row did not exist locally before.
        applyOptimistic("UPDATE", entity)
        Log.d("OutboxDrain", "trigger drain after write (UPDATE)")
        // The drain runs after the local write, so Room already holds the new values before any
        // network call.
        OutboxSync.drainOutbox()
    }
}
