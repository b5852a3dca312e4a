/*
 * Serializable token and password pair; when decoding, a missing enabled field defaults to true.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GroupViewLink(
    val token: String,
    val password: String,
    val enabled: Boolean = true
)
