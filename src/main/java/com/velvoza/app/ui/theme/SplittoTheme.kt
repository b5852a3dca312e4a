/*
 * Gives components one entry point for the palette, shapes and type.
 */
package com.velvoza.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object SplittoTheme {
    /**
     * Reads LocalSplittoColors, so this returns the nearest provided palette or the dark default.
     * It is readable only during composition.
     */
    val colors: SplittoColors
        @Composable
        @ReadOnlyComposable
        get() = LocalSplittoColors.current

    val shapes: SplittoShapes
        get() = SplittoShapes

    val type: SplittoType
        get() = SplittoType
}
