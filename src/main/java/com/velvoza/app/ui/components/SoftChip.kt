/*
 * Draws small pill-shaped labels. SoftChip clips to the theme chip shape, fills it with a
 * translucent tint of the given color, pads it and shows one line of text in the full color.
 * CategoryChip maps a category value to a label resource and a color through ExpenseCategory, then
 * passes both to SoftChip with a category text style and 3.dp vertical padding.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.ExpenseCategory

/**
 * The Velvoza chip: a tonal soft fill (color @ ~16%) with colored, single-line text.
 * The shared building block behind CategoryChip.
 */
@Composable
fun SoftChip(
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = SplittoType.chipSmall,
    horizontalPadding: Dp = 10.dp,
    verticalPadding: Dp = 4.dp,
) {
    // Clipping before the background keeps the tint inside the chip shape, and padding after it
    // insets the text within the tinted area.
    Box(
        modifier = modifier
            .clip(SplittoShapes.chip)
            .background(color.copy(alpha = 0.16f))
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        // Labels longer than the chip are clipped to one line rather than wrapped, so every chip
        // keeps a single-line height.
        Text(
            text = label,
            color = color,
            maxLines = 1,
            style = textStyle,
        )
    }
}

@Composable
fun CategoryChip(
    categoryValue: String?,
    modifier: Modifier = Modifier,
) {
    // The same categoryValue, null included, goes to both lookups, so the label and color always
    // come from one key.
    SoftChip(
        label = stringResource(ExpenseCategory.categoryLabelRes(categoryValue)),
        color = ExpenseCategory.categoryColor(categoryValue),
        modifier = modifier,
        textStyle = SplittoType.categoryChip,
        horizontalPadding = 10.dp,
        verticalPadding = 3.dp,
    )
}
