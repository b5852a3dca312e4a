/*
 * Decodes one required code string; a missing code key makes decoding fail.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class JoinCodeRow(val code: String)
