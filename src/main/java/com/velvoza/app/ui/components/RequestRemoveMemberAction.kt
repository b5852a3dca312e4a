/*
 * Starts removal of a member, or calls onBlocked in read-only mode: the member is queued in
 * pendingRemove only when its group net is zero, and a member absent from groupNetById counts as
 * zero; a net such as 250 or -250 shows a long toast instead.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.velvoza.app.R
import com.velvoza.app.data.GroupMember

private class RequestRemoveMemberAction(
  private val readOnly: Boolean,
  private val onBlocked: () -> Unit,
  private val groupNetById: Map<String, Long>,
  private val member: GroupMember,
  private val context: Context,
  private val revealedMemberId: MutableState<String?>,
  private val pendingRemove: MutableState<GroupMember?>,
) : () -> Unit {
  override fun invoke() {
    if (readOnly) {
      onBlocked()
      return
    }
    // Hidden before the balance check, so the row closes whether removal is queued or refused.
    revealedMemberId.value = null
    // Only members whose balance is settled can be removed
    if ((groupNetById[member.id] ?: 0L) == 0L) pendingRemove.value = member
    else Toast.makeText(context, context.getString(R.string.group_remove_not_settled), Toast.LENGTH_LONG).show()
  }
}
