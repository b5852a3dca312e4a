/*
 * Exposes a GroupEntity? flow as a Group? flow by mapping each value as it is collected.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.local.entity.GroupEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps group entity to domain model.
 */
internal class GroupRoomMappingFlow(
    private val source: Flow<GroupEntity?>
) : Flow<Group?> {
    override suspend fun collect(collector: FlowCollector<Group?>) {
        // Each collect call starts a new collection of the source.
        source.collect(GroupRoomMappingCollector(collector))
    }
}
