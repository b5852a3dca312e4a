/*
 * Pairs a member id with that member's integer share of a group transaction.
 */
package com.velvoza.app.data

data class GroupTransactionParticipant(
    val memberId: String,
    val shareMinor: Int,
)
