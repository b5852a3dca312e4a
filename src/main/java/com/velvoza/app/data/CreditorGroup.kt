package com.velvoza.app.data

/**
 * Money going to one creditor, with whether it is a direct payment, the chain paths it travels
 * along and the part that is swapped.
 */
data class CreditorGroup(
    val creditorMemberId: String,
    val amountMinor: Long,
    val isDirect: Boolean,
    val chainPaths: List<List<String>>,
    val swapAmountMinor: Long,
)
