/*
 * Serializable username-check result whose fields default to false and an empty reason.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UsernameCheckResult(
    val valid: Boolean = false,
    val available: Boolean = false,
    val reason: String = "",
) {
    companion object {
        /**
         * Shared failure value: neither valid nor available.
         */
        val NETWORK_ERROR = UsernameCheckResult(valid = false, available = false, reason = "network_error")
    }
}
