package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.util.coralBarBrush
import com.velvoza.app.ui.util.greenBarBrush
import kotlin.ranges.coerceAtLeast

/**
 * Horizontal two-tone bar showing the relative sizes of total credits
 * (green) vs total debits (coral).
 *
 * The two segments are **side-by-side**, not stacked — the available width
 * (minus a gap when both are present) is divided proportionally by the raw
 * magnitudes, so a green block A and a coral block B whose magnitudes ratio
 * as `a : b` render widths `a/(a+b)` and `b/(a+b)` of the bar.
 *
 * When both segments are present and one of them would be narrower than
 * 14dp, it is raised to 14dp and the difference is taken from the other.
 *
 * When the combined total is zero or less, renders a full-width track in
 * the theme's line colour so the layout has a stable height.
 */
@Composable
fun BalanceBar(
    creditsMinor: Long,
    debitsMinor: Long,
    modifier: Modifier = Modifier,
) {
    val total = creditsMinor + debitsMinor
    val trackColor = SplittoTheme.colors.line

    // A zero or negative total has no proportions to show, so a plain 9dp track keeps the same
    // height as the filled bar.
    if (total <= 0L) {
        Box(
            modifier = modifier
                .height(9.dp)
                .clip(RoundedCornerShape(50))
                .background(trackColor),
        )
        return
    }

    val hasCredits = creditsMinor > 0
    val hasDebits = debitsMinor > 0
    val gap: Dp = if (hasCredits && hasDebits) 3.dp else 0.dp

    BoxWithConstraints(modifier = modifier.height(9.dp)) {
        // The gap comes out of the width before splitting. Clamping at zero keeps a parent
        // narrower than the gap from giving negative widths.
        val innerWidth = (maxWidth - gap).coerceAtLeast(0.dp)

        // For example, credits 300, debits 100 and maxWidth 203dp give innerWidth 200dp, left
        // 150dp and right 50dp.
        val rawLeft = innerWidth * (creditsMinor.toFloat() / total.toFloat())
        val rawRight = innerWidth * (debitsMinor.toFloat() / total.toFloat())

        val minSegment = 14.dp
        var leftWidth = rawLeft
        var rightWidth = rawRight

        // Whatever one segment gains is taken from the other, so the sum stays innerWidth. With
        // credits 1 and debits 99 at 200dp, left rises from 2dp to 14dp and right drops from 198dp
        // to 186dp.
        if (hasCredits && hasDebits) {
            if (leftWidth < minSegment) {
                rightWidth -= (minSegment - leftWidth)
                leftWidth = minSegment
            } else if (rightWidth < minSegment) {
                leftWidth -= (minSegment - rightWidth)
                rightWidth = minSegment
            }
        }

        // Only the outer ends are rounded when the other segment sits alongside. A lone segment is
        // rounded at both ends.
        val leftShape = if (hasDebits) RoundedCornerShape(50, 0, 0, 50)
        else RoundedCornerShape(50)
        val rightShape = if (hasCredits) RoundedCornerShape(0, 50, 50, 0)
        else RoundedCornerShape(50)

        Row(
            modifier = Modifier.height(9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (hasCredits) {
                Box(
                    modifier = Modifier
                        .width(leftWidth)
                        .fillMaxHeight()
                        .clip(leftShape)
                        .background(greenBarBrush),
                )
            }
            // This spacer fills the gap subtracted from innerWidth, so the row spans maxWidth.
            if (hasCredits && hasDebits) {
                Spacer(modifier = Modifier.width(gap))
            }
            if (hasDebits) {
                Box(
                    modifier = Modifier
                        .width(rightWidth)
                        .fillMaxHeight()
                        .clip(rightShape)
                        .background(coralBarBrush),
                )
            }
        }
    }
}
