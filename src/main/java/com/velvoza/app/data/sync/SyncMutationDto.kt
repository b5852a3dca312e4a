/*
 * Serializable record of one sync mutation, with two required strings and six nullable fields that
 * default to null.
 */
package com.velvoza.app.data.sync

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The null defaults let JSON that omits any optional field still decode, but idempotencyKey and
 * kind must be present.
 */
@Serializable
data class SyncMutationDto(
    val idempotencyKey: String,
    val kind: String,
    val rpcName: String? = null,
    val params: JsonObject? = null,
    val entityType: String? = null,
    val entityId: String? = null,
    val operation: String? = null,
    val payload: JsonObject? = null,
)
