/*
 * Stores this member in the shared placeholderInvite state to start an invite, unless readOnly is
 * set, in which case only onBlocked runs and nothing changes.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.GroupMember

private class PlaceholderInviteAction(
  private val readOnly: Boolean,
  private val onBlocked: () -> Unit,
  private val member: GroupMember,
  private val placeholderInvite: MutableState<GroupMember?>,
) : () -> Unit {
  override fun invoke() {
    if (readOnly) {
      onBlocked()
      return
    }
    placeholderInvite.value = member
  }
}
