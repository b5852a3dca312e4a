package com.velvoza.app.ui.components

import androidx.compose.ui.graphics.Color

/** Blob/particle colors for the hero backdrop. */
internal data class HeroPalette(
    val washTop: Color, val washMid: Color,
    val glowA: Color, val glowB: Color,
    val particleMain: Color, val particleHi: Color,
    val particleGold: Color,
)
