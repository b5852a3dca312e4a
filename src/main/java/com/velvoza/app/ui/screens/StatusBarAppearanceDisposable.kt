/*
 * On dispose, marks the status bar appearance as light when the theme is not dark and as dark
 * otherwise, and does nothing when the controller is null.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class StatusBarAppearanceDisposable(
    private val controller: WindowInsetsControllerCompat?,
    private val darkTheme: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.isAppearanceLightStatusBars = !darkTheme
    }
}
