package com.velvoza.app.data.remote

import com.velvoza.app.data.OwnProfile
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.local.mapper.toOwnProfile
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector, der jeden `ProfileEntity?`-Wert auf eine `OwnProfile?`
 * mappt, bevor der Wert an den eigentlichen Collector weitergereicht wird.
 */
class OwnProfileMappedCollector<C : FlowCollector<OwnProfile?>>(
    private val collector: C,
) : FlowCollector<ProfileEntity?> {

    override suspend fun emit(value: ProfileEntity?) {
        // A null entity is forwarded as null rather than skipped, so collectors still see the "no
        // profile" state.
        collector.emit(value?.toOwnProfile())
    }
}
