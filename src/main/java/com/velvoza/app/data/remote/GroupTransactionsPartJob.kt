package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransaction

import io.github.jan.supabase.realtime.PostgresAction

import kotlinx.coroutines.channels.ProducerScope

/**
 * Reloads the group's transactions and sends them on a change from the part channel.
 */
internal suspend fun ProducerScope<List<GroupTransaction>>.sendPartTransactions(
    action: PostgresAction,
    groupId: String
) {
    // A failed query or send drops only this update; the full list is reloaded each time.
    runCatching {
        val transactions = SupabaseGroupRepository.queryGroupTransactions(groupId)
        send(transactions)
    }
}
