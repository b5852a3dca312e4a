package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransactionParticipant

/**
 * Group-expense creation: hands the header and its participants to
 * [SupabaseGroupRepository.createGroupExpenseInternal].
 */
suspend fun createGroupExpense(
  groupId: String,
  description: String,
  category: String?,
  note: String?,
  totalMinor: Long,
  splitType: String,
  occurredOnMillis: Long,
  payerMemberId: String,
  participants: List<GroupTransactionParticipant>,
  createdBy: String?,
): Unit = SupabaseGroupRepository.createGroupExpenseInternal(
  groupId, description, category, note, totalMinor, splitType,
  occurredOnMillis, payerMemberId, participants, createdBy,
)
