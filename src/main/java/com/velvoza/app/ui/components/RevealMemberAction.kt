/*
 * Sets the shared revealed-member id to this member, which replaces any member revealed before,
 * since only one id is held.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.GroupMember

private class RevealMemberAction(
  private val member: GroupMember,
  private val revealedMemberId: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
    revealedMemberId.value = member.id
  }
}
