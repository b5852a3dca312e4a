/*
 * Handles a poke signal, which carries no data, by calling emitContactSummaries on the producer
 * scope.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.ContactSummary
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun pokeJob(
    scope: ProducerScope<List<ContactSummary>>,
    unit: Unit,
) {
    scope.emitContactSummaries()
}
