/*
 * Turns each emitted list of group entities into an id-to-name map for a downstream collector.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.entity.GroupEntity
import kotlinx.coroutines.flow.FlowCollector

class GroupNamesMappingCollector(
    private val collector: FlowCollector<Map<String, String>>,
) : FlowCollector<List<GroupEntity>> {
    override suspend fun emit(value: List<GroupEntity>) {
        // If two entities share an id, the last one's name wins.
        collector.emit(value.associate { it.id to it.name })
    }
}
