/*
 * Presents a Room GroupEntity flow as a flow of domain groups: each collect subscribes upstream
 * through a fresh GroupsRoomMapCollector that converts every emission.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.local.entity.GroupEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupsRoomMappedFlow(
    private val upstream: Flow<List<GroupEntity>>,
) : Flow<List<Group>> {
    override suspend fun collect(collector: FlowCollector<List<Group>>) {
        upstream.collect(GroupsRoomMapCollector(collector))
    }
}
