package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Visible only in this file; a missing or null group_id decodes as null.
 */
@Serializable
private data class GroupIdRow(@SerialName("group_id") val groupId: String? = null)
