package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Session tokens returned by the `signin` function; absent tokens read as blank.
 */
@Serializable
internal data class SigninTokens(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("refresh_token") val refreshToken: String = "",
)
