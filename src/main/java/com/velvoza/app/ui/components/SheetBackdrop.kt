package com.velvoza.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Global count of open modal sheets; never drops below zero.
 */
object SheetBackdrop {
    var openCount by mutableIntStateOf(0)
        private set

    fun opened() {
        openCount++
    }

    fun closed() {
        // An extra close call clamps at zero instead of going negative.
        openCount = (openCount - 1).coerceAtLeast(0)
    }
}
