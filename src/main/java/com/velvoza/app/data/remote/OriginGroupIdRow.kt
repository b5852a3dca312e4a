package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key yields null.
 */
@Serializable
internal data class OriginGroupIdRow(
    @SerialName("origin_group_id") val originGroupId: String? = null,
)
