package com.velvoza.app.ui.components

import androidx.compose.runtime.Composable

/**
 * preview1 and preview2 render the same body; body edits change both.
 */
private val preview1: @Composable () -> Unit = {
    R2cGalleryBody()
}

private val preview2: @Composable () -> Unit = {
    R2cGalleryBody()
}
