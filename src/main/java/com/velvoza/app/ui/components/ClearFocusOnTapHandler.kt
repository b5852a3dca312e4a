/*
 * Supplies a pointer-input handler that waits for taps and drops the current focus through the
 * given FocusManager.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Clears focus on tap.
private class ClearFocusOnTapHandler(private val focusManager: FocusManager) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps handling gestures until the pointer-input coroutine is
        // cancelled, so every tap clears focus, not just the first.
        detectTapGestures(onTap = { focusManager.clearFocus() })
    }
}
