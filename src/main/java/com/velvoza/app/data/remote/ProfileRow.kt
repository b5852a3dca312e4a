/*
 * Decodes one profile record via kotlinx.serialization, mapping snake_case JSON keys to camelCase
 * properties.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only id is required; absent keys decode as null, and notification_prefs stays raw JSON.
 */
@Serializable
data class ProfileRow(
    val id: String,
    val username: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("notification_prefs") val notificationPrefs: JsonObject? = null,
)
