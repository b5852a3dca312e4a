package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.mapper.toDomain
import kotlinx.coroutines.flow.FlowCollector

class ArchivedGroupsRoomCollector(
    collector: FlowCollector<List<Group>>,
) : FlowCollector<List<GroupEntity>> {
    private val collector = collector

    override suspend fun emit(value: List<GroupEntity>) {
        // List order is kept, and an empty list is forwarded as an empty list.
        val groups = value.map { it.toDomain() }
        collector.emit(groups)
    }
}
