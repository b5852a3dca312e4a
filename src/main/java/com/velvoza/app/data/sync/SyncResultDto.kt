package com.velvoza.app.data.sync

import kotlinx.serialization.Serializable

/**
 * Per-mutation result of an outbox drain. [idempotencyKey] correlates the result with its
 * mutation; the outcome is carried in [status], with an optional [error].
 */
@Serializable
data class SyncResultDto(
    val idempotencyKey: String,
    val status: String,
    val error: String? = null,
)
