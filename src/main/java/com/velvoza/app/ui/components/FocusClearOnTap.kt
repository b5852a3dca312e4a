/*
 * Pointer input handler that passes taps on its element to the focus manager.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Clears the current focus whenever the user taps. */
internal class FocusClearOnTap(
  private val focusManager: FocusManager) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // detectTapGestures keeps looping until the input block is cancelled, so one call covers every
    // tap.
    detectTapGestures(onTap = { focusManager.clearFocus() })
  }
}
