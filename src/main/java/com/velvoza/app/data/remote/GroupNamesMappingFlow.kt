/*
 * Exposes an upstream flow of group entity lists as a flow of id-to-name maps.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.entity.GroupEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupNamesMappingFlow(
    private val upstream: Flow<List<GroupEntity>>,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        // Each collection re-collects upstream through a fresh mapping collector.
        upstream.collect(
            GroupNamesMappingCollector(collector),
        )
    }
}
