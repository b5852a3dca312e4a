/*
 * Decoded ok flag and reason text; a response lacking ok reads as false.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SetIdentityResult(
    val ok: Boolean = false,
    val reason: String = "",
)
