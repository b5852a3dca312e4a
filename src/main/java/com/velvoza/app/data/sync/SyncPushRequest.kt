/*
 * Wraps a list of SyncMutationDto entries in one kotlinx-serializable object; the list has no
 * default.
 */
package com.velvoza.app.data.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushRequest(
    val mutations: List<SyncMutationDto>,
)
