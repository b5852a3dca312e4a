/*
 * Sends a freshly queried list of the group's member rows when a bare Unit notification arrives.
 */
package com.velvoza.app.data.remote

import kotlinx.coroutines.channels.ProducerScope

private suspend fun ProducerScope<List<GroupMemberRow>>.pokeGroupMemberRows(
    groupId: String,
    @Suppress("UNUSED_PARAMETER") notification: Unit,
) {
    // Any failure is dropped silently.
    runCatching { send(SupabaseGroupRepository.queryGroupMemberRows(groupId)) }
}
