/*
 * Clears the shared revealed-member id only while it still points at this member, so a different
 * member revealed meanwhile stays revealed.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.GroupMember

private class HideRevealedMemberAction(
  private val member: GroupMember,
  private val revealedMemberId: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
    if (revealedMemberId.value == member.id) {
      revealedMemberId.value = null
    }
  }
}
