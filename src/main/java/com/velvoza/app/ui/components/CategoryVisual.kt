package com.velvoza.app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Visual identity of a [TransactionCategory]: a Material icon and a color.
 */
data class CategoryVisual(
    val icon: ImageVector,
    val color: Color,
)
