/*
 * Maps a required profile_id and an optional paypal_handle, which is null when its key is absent.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentHandleRow(
    @SerialName("profile_id") val profileId: String,
    @SerialName("paypal_handle") val paypalHandle: String? = null,
)
