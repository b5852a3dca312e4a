/*
 * Handler that stores the passed member id in shared state, or in read-only mode only calls
 * onBlocked and leaves that state untouched.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState

private class ManageMemberAction(
  private val readOnly: Boolean,
  private val onBlocked: () -> Unit,
  private val manageMemberId: MutableState<String?>,
) : (String) -> Unit {
  override fun invoke(memberId: String) {
    if (readOnly) {
      onBlocked()
      return
    }
    manageMemberId.value = memberId
  }
}
