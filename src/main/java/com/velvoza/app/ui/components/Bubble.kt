package com.velvoza.app.ui.components

/**
 * Per-bubble parameters; internal, so only code in this module can create them.
 */
internal data class Bubble(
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
