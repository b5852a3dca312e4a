package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Private top-level, so only code in this file can decode it; a missing key yields null.
 */
@Serializable
private data class OriginGroupIdRow(
    @SerialName("origin_group_id") val originGroupId: String? = null,
)
