/*
 * Holds the background and foreground colours used to style a chip.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.graphics.Color

private data class ChipTone(val bg: Color, val fg: Color)
