package com.velvoza.app.data

/**
 * signedNetMinor is in minor units of groupCurrency, so lines with different currencies are not
 * directly summable.
 */
data class ContactGroupLine(
    val groupId: String,
    val groupName: String,
    val groupCoverRef: String?,
    val groupCategory: String?,
    /** Currency code of the group; defaults to EUR when omitted. */
    val groupCurrency: String = "EUR",
    /** Signed net between me and the other member in this group. */
    val signedNetMinor: Long,
    val pending: PendingInfo?,
    val myMemberId: String,
    val otherMemberId: String,
    val groupArchived: Boolean,
    val groupCreatedAt: String,
    /** True when the viewer has left this group. */
    val viewerLeftGroup: Boolean = false,
)
