/*
 * Draws a dark strip along the top edge of an enclosing Box that fades downward, so an expanded
 * sheet appears to have a shadow cast from above.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun BoxScope.ExpandedSheetTopShadow(
    height: Dp = 28.dp,
    alpha: Float = 0.45f,
) {
    // The vertical gradient runs from black at the given alpha down to transparent over the full
    // height, which is 28.dp at 0.45 alpha by default.
    Box(
        Modifier
            .align(Alignment.TopCenter)
            .fillMaxWidth()
            .height(height)
            .background(
                Brush.verticalGradient(
                    listOf(Color.Black.copy(alpha = alpha), Color.Transparent),
                ),
            ),
    )
}
