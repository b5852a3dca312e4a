/*
 * Stores the passed member id in the shared manageOthersMemberId state; in read-only mode it only
 * calls onBlocked and the state keeps its old value.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState

private class ManageOthersMemberAction(
  private val readOnly: Boolean,
  private val onBlocked: () -> Unit,
  private val manageOthersMemberId: MutableState<String?>,
) : (String) -> Unit {
  override fun invoke(memberId: String) {
    if (readOnly) {
      onBlocked()
      return
    }
    manageOthersMemberId.value = memberId
  }
}
