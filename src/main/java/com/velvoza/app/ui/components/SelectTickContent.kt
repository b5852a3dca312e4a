package com.velvoza.app.ui.components

import androidx.compose.runtime.Composable

/**
 * Select tick for a friend row (selectable mode).
 */
private class SelectTickContent(private val isSelected: Boolean) {
    @Composable
    operator fun invoke() {
        // Shows the selection captured at construction, not the live state.
        SelectTick(selected = isSelected)
    }
}
