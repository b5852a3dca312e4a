/*
 * A kotlinx-serializable result list; when results is absent from the input, it decodes as an
 * empty list.
 */
package com.velvoza.app.data.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushResponse(
    val results: List<SyncResultDto> = emptyList(),
)
