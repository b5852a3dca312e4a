package com.velvoza.app.data.remote

import com.velvoza.app.data.OwnProfile
import com.velvoza.app.data.local.entity.ProfileEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transformiert einen `Flow<ProfileEntity?>` lazy zu einem
 * `Flow<OwnProfile?>` — jede Emission wird über einen Collector auf eine
 * `OwnProfile` gemappt.
 */
class OwnProfileMappedFlow(
    private val source: Flow<ProfileEntity?>,
) : Flow<OwnProfile?> {

    override suspend fun collect(collector: FlowCollector<OwnProfile?>) {
        // Nothing runs until collect; each new collector starts its own collection of `source`.
        source.collect(OwnProfileMappedCollector(collector))
    }
}
