/*
 * Serializable friend record; kotlinx.serialization reads and writes ownerId under the key
 * owner_id, and other fields under their own names.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FriendInsert(
    val id: String,
    @SerialName("owner_id") val ownerId: String,
    val name: String,
    val email: String? = null,
    val status: String,
)
