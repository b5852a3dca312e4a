/*
 * Handles pointer input by waiting for taps on the element it is attached to. On each tap it
 * clears focus through the given FocusManager, so a focused field loses focus.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class NewGroupSheetContentTapHandler(
    private val focusManager: FocusManager,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { focusManager.clearFocus() })
    }
}
