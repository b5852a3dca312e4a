package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.mapper.toDomain

import kotlinx.coroutines.flow.FlowCollector

class GroupsRoomMapCollector(
    private val downstream: FlowCollector<List<Group>>,
) : FlowCollector<List<GroupEntity>> {

    override suspend fun emit(value: List<GroupEntity>) {
        // Each emission is mapped as a whole, so an empty entity list emits an empty list.
        downstream.emit(value.map { it.toDomain() })
    }
}
