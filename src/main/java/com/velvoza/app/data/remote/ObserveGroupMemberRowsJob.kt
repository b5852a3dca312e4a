/*
 * Ignores what the change action says and sends a freshly queried list of the group's member rows
 * into the producer.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.channels.ProducerScope

private suspend fun ProducerScope<List<GroupMemberRow>>.sendGroupMemberRows(
    groupId: String,
    @Suppress("UNUSED_PARAMETER") action: PostgresAction,
) {
    // If the query or send fails, the failure is swallowed and nothing is sent.
    runCatching { send(SupabaseGroupRepository.queryGroupMemberRows(groupId)) }
}
