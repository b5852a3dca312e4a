/*
 * Writes a friend transaction optimistically as an INSERT, then logs and asks OutboxSync to drain
 * its outbox straight away.
 */
package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.sync.OutboxSync

internal suspend fun supabaseFriendRepositoryAddTransaction2(entity: FriendTransactionEntity) {
    SupabaseFriendRepository.applyOptimistic("INSERT", entity)
    Log.d("OutboxDrain", "trigger drain after write (INSERT)")
    OutboxSync.drainOutbox()
}
