/*
 * Draws a small rounded chip that lays out the caller's content in a row, filled with the theme's
 * chipGrey colour.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoTheme

@Composable
fun DarkBorderedChip(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // Clip comes before background so the fill takes the 13dp rounded corners, and padding comes
    // after it so the fill also covers the 10dp by 5dp inset around the children.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(13.dp))
            .background(SplittoTheme.colors.chipGrey)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
