/*
 * Provides a modifier that makes any tap on this element clear focus through the focus manager of
 * the current composition.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager

/** Clears focus when the user taps this element. */
fun Modifier.clearFocusOnTap(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    // Keyed on the manager, so the tap detector restarts if a different manager is provided.
    pointerInput(focusManager) {
        detectTapGestures(onTap = { focusManager.clearFocus() })
    }
}
