/*
 * Models one serialized friend record.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys alias, email, linked_profile_id, source_member_id and archived may be absent, taking null
 * or false; id, name and status are required.
 */
@Serializable
data class FriendRow(
    val id: String,
    val name: String,
    val alias: String? = null,
    val email: String? = null,
    val status: String,
    @SerialName("linked_profile_id") val linkedProfileId: String? = null,
    @SerialName("source_member_id") val sourceMemberId: String? = null,
    val archived: Boolean = false,
)
