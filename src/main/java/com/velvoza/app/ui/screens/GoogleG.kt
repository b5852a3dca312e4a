package com.velvoza.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.velvoza.app.ui.theme.SplittoTheme

/** Plain placeholder for the Google mark: a ring open at the upper right, with its bar. */
@Composable
fun GoogleG(modifier: Modifier = Modifier) {
    val color = SplittoTheme.colors.txt
    Canvas(modifier = modifier.size(18.dp)) {
        val stroke = size.minDimension * 0.2f
        val inset = stroke / 2
        drawArc(
            color = color,
            startAngle = 0f,
            sweepAngle = 315f,
            useCenter = false,
            topLeft = Offset(inset, inset),
            size = size.copy(width = size.width - stroke, height = size.height - stroke),
            style = Stroke(width = stroke),
        )
        drawLine(color, center, Offset(size.width - inset, center.y), strokeWidth = stroke)
    }
}
