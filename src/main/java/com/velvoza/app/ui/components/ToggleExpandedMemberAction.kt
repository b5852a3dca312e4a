/*
 * Toggles expansion: an already expanded member gets the shared id cleared, otherwise the id is
 * set to this member, collapsing any other expanded one.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.GroupMember

private class ToggleExpandedMemberAction(
  private val member: GroupMember,
  private val expandedMemberId: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
    expandedMemberId.value = if (expandedMemberId.value == member.id) null else member.id
  }
}
