/*
 * Carries what a group expense form produces: the total in minor units, the paying member's id,
 * the date in milliseconds and the participants.
 */
package com.velvoza.app.ui.components

import com.velvoza.app.data.GroupTransactionParticipant

data class GroupExpenseFormResult(
    val description: String,
    val category: String?,
    val totalAmountMinor: Long,
    val splitType: String,
    val note: String?,
    val occurredOnMillis: Long,
    val payerMemberId: String,
    val participants: List<GroupTransactionParticipant>,
)
