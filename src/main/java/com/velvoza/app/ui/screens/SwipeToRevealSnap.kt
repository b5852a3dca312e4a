package com.velvoza.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Moves the card by the drag amount, clamped between fully revealed (-revealPx) and closed (0).
internal suspend fun swipeToRevealSnap(
    offsetX: Animatable<Float, AnimationVector1D>,
    dragAmount: Float,
    revealPx: Float,
) {
    // revealPx must not be negative, or coerceIn throws. Example: -30 plus -50 with revealPx 60
    // gives -60.
    val newOffset = (offsetX.value + dragAmount).coerceIn(-revealPx, 0f)
    offsetX.snapTo(newOffset)
}
