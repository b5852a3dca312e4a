/*
 * Re-queries group balances on each realtime change and sends the resulting map into the
 * producer's channel.
 */
package com.velvoza.app.data.remote

import android.util.Log
import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.channels.ProducerScope

private class BalancesChangeHandler(private val scope: ProducerScope<Map<String, GroupBalance>>) {
    suspend fun onChange(action: PostgresAction) {
        // Query or send failures are only logged, so one failed refresh does not end the producer.
        runCatching { scope.send(SupabaseGroupRepository.queryGroupBalances()) }
            .onFailure { Log.w("VelvozaGroups", "balances refresh failed", it) }
    }
}
