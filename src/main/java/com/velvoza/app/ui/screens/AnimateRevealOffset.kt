/*
 * Snaps a swipe offset fully open or closed, calling the matching callback after animating.
 */
package com.velvoza.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateRevealOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    menuWidthPx: Float,
    onOpen: () -> Unit,
    onClose: () -> Unit,
) {
    // The threshold is half the menu width: with a width of 200, an offset of -100 or less opens
    // and -99 closes.
    val shouldOpen = offsetX.value <= -menuWidthPx / 2
    if (shouldOpen) {
        offsetX.animateTo(-menuWidthPx)
        onOpen()
    } else {
        offsetX.animateTo(0f)
        onClose()
    }
}
