package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing or null group_id decodes as null.
 */
@Serializable
internal data class GroupIdRow(@SerialName("group_id") val groupId: String? = null)
