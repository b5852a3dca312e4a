/*
 * Responds to a Supabase realtime Postgres action by calling emitContactSummaries on the given
 * producer scope.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.ContactSummary
import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun postgresActionJob(
    scope: ProducerScope<List<ContactSummary>>,
    action: PostgresAction,
) {
    scope.emitContactSummaries()
}
