/*
 * Holds a profile's id and optional names.
 */
package com.velvoza.app.data

data class OwnProfile(
    val id: String,
    val username: String?,
    val displayName: String?,
) {
    /**
     * A blank displayName falls back to username; the result is null when both are null or blank.
     */
    val resolvedName: String?
        get() = displayName?.takeIf { it.isNotBlank() }
            ?: username?.takeIf { it.isNotBlank() }
}
