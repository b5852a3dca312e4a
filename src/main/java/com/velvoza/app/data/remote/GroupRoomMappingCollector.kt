package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.mapper.toDomain

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for group room mapping flow.
 */
internal class GroupRoomMappingCollector<T>(
    private val collector: FlowCollector<Group?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any non-null value that is not a GroupEntity throws ClassCastException here.
        val entity = value as GroupEntity?
        val group = entity?.toDomain()
        collector.emit(group)
    }
}
