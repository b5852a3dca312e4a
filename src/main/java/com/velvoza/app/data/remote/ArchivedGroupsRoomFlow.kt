/*
 * Presents a Room flow of group entity lists as a flow of domain groups; each collection runs the
 * upstream once through ArchivedGroupsRoomCollector, which does the conversion.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.local.entity.GroupEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArchivedGroupsRoomFlow(
    upstream: Flow<List<GroupEntity>>,
) : Flow<List<Group>> {
    private val upstream = upstream

    override suspend fun collect(collector: FlowCollector<List<Group>>) {
        upstream.collect(
            ArchivedGroupsRoomCollector(collector),
        )
    }
}
