/*
 * Invite payload with token and status; owner and friend ids serialize under the snake_case keys
 * owner_id and friend_id.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InviteInsert(
    @SerialName("owner_id") val ownerId: String,
    @SerialName("friend_id") val friendId: String,
    val token: String,
    val status: String
)
