package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import kotlinx.coroutines.channels.ProducerScope

private suspend fun ProducerScope<Group?>.sendGroupToChannel(groupId: String) {
    // Reloads the group and emits it; failures are ignored.
    runCatching {
        // If loading or sending throws, nothing is emitted and the producer continues.
        val group = SupabaseGroupRepository.getGroup(groupId)
        send(group)
    }
}
