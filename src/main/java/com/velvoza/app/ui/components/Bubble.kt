package com.velvoza.app.ui.components

/**
 * Per-bubble parameters; private, so only code in this file can create them.
 */
private data class Bubble(
    val baseXFraction: Float, // horizontal start position
    val radiusDp: Float,
    val baseAlpha: Float,
    val speed: Int,
    val phaseOffset: Float,
    val swayAmpDp: Float,
    val swayPhase: Float,
    val colorIndex: Int,
    val symbol: String,
)
