/*
 * Serializable invite holding just a token and status under their property names.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class InviteRow(
    val token: String,
    val status: String
)
