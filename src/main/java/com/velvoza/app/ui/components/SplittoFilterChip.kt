package com.velvoza.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * `SplittoFilterChip`
 *
 * Pill chip with a label, an optional leading icon and an optional trailing count.
 * Padding 8dp V / 14dp H, 5dp spacing between the parts.
 *
 * Variants:
 *  - default (card fill, line border)
 *  - [greyFill] secondary-text colour at 15% fill, no border
 *  - [selected] green text + green 18% fill + green 50% border
 *  - [onHero] white 5.5% fill + white 8% border
 *
 * [count] adds a trailing number in the text colour at 55% opacity.
 * [leadingIcon] adds a 13dp icon tinted like the text.
 */
@Composable
public fun SplittoFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    count: Int? = null,
    leadingIcon: ImageVector? = null,
    onHero: Boolean = false,
    greyFill: Boolean = false,
) {
    val colors = SplittoTheme.colors

    // Flags are checked in order, so selected overrides greyFill and greyFill overrides onHero;
    // with several set, only the first one's fill applies.
    val bg: Color = when {
        selected -> colors.green.copy(alpha = 0.18f)
        greyFill -> colors.txt2.copy(alpha = 0.15f)
        onHero -> Color.White.copy(alpha = 0.055f)
        else -> colors.card
    }
    val fg: Color = if (selected) colors.green else colors.txt2
    // onHero changes only the border colour; text colour is unaffected, and a greyFill or selected
    // chip ignores this value.
    val line: Color = if (onHero) Color.White.copy(alpha = 0.08f) else colors.line
    val stroke: BorderStroke? = when {
        // A selected chip keeps its green border even with greyFill, so the borderless look needs
        // selected false.
        selected -> BorderStroke(1.dp, colors.green.copy(alpha = 0.50f))
        greyFill -> null
        else -> BorderStroke(1.dp, line)
    }

    val chipShape = SplittoShapes.chip

    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = chipShape,
        color = bg,
        border = stroke,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (leadingIcon != null) {
                // With no content description, accessibility services skip the icon and read just
                // the label.
                Icon(
                    imageVector = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = fg,
                )
            }
            Text(
                text = label,
                color = fg,
                style = SplittoType.filterChip,
            )
            // Zero still shows as "0"; only null hides the count.
            if (count != null) {
                Text(
                    text = count.toString(),
                    color = fg.copy(alpha = 0.55f),
                    style = SplittoType.filterChip,
                )
            }
        }
    }
}
