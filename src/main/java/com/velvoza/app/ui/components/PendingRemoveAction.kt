/*
 * Queues this member in the shared pendingRemove state without checking its balance; in read-only
 * mode only onBlocked runs and the state is left as it was.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.GroupMember

private class PendingRemoveAction(
  private val readOnly: Boolean,
  private val onBlocked: () -> Unit,
  private val member: GroupMember,
  private val pendingRemove: MutableState<GroupMember?>,
) : () -> Unit {
  override fun invoke() {
    if (readOnly) {
      onBlocked()
      return
    }
    pendingRemove.value = member
  }
}
