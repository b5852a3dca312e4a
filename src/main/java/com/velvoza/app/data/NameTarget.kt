package com.velvoza.app.data

/**
 * What the name resolver needs to know about a person, in one bag.
 *
 * The person counts as registered when either [profileId] or
 * [linkedProfileId] is set.
 *
 * Pass null for any field the surrounding context doesn't have in hand —
 * the resolver simply skips that step.
 */
data class NameTarget(
    val profileId: String? = null,
    val linkedProfileId: String? = null,
    val viewerAlias: String? = null,
    val realDisplayName: String? = null,
    val realUsername: String? = null,
    val stickyName: String? = null,
    /** Last-resort string. */
    val fallback: String,
) {
    /** `true` when there's any registered identity we could try to look up. */
    val isRegistered: Boolean get() = profileId != null || linkedProfileId != null
}
