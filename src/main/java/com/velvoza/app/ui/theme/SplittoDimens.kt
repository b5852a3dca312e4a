package com.velvoza.app.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.velvoza.app.ui.components.navBarPillHeight

import kotlin.ranges.coerceAtLeast

object SplittoDimens {
    val BottomNavOverlayInset = 96.dp

    /**
     * Bottom padding for scrollable content that sits **above** the floating
     * bottom nav.
     */
    @Composable
    fun bottomNavOverlayInset(): Dp {
        // Zero when no system navigation bar is present, in which case the 96dp floor may decide
        // the result.
        val nav = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // Nav bar height + 12dp + nav padding + 8dp. Floors at
        // BottomNavOverlayInset so short content still has a minimum gap.
        return (navBarPillHeight + 12.dp + nav + 8.dp).coerceAtLeast(BottomNavOverlayInset)
    }
}
