/*
 * Performs the same balances refresh as the change handler, but is triggered by a bare Unit
 * signal.
 */
package com.velvoza.app.data.remote

import android.util.Log
import kotlinx.coroutines.channels.ProducerScope

private class BalancesPoker(private val scope: ProducerScope<Map<String, GroupBalance>>) {
    suspend fun poke(unit: Unit) {
        // Errors are logged here, not rethrown.
        runCatching { scope.send(SupabaseGroupRepository.queryGroupBalances()) }
            .onFailure { Log.w("VelvozaGroups", "balances refresh failed", it) }
    }
}
