/*
 * Draws the app's floating navigation pill, a fixed-height row that splits its width evenly among
 * the given destinations. The current destination gets its selected icon and the green tint; the
 * others get the unselected icon and the secondary text colour. A tap only reports its destination
 * through onNavigate, and the highlight moves once the caller passes a new current. Only the
 * Notifications tab can carry a count badge.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

import dev.chrisbanes.haze.HazeState

/** Height of the floating nav pill (and of the round FAB beside it). */
val navBarPillHeight: Dp = 64.dp

/** The floating tab pill: one item a destination, [current] highlighted, a coral badge with
 *  [badgeCount] on the Notifications tab when it is positive. */
@Composable
fun SplittoBottomBar(
    destinations: List<TopLevelDestination>,
    current: TopLevelDestination,
    onNavigate: (TopLevelDestination) -> Unit,
    modifier: Modifier = Modifier,
    badgeCount: Int = 0,
    hazeState: HazeState? = null,
) {
    val c = SplittoTheme.colors
    // Half the height as the corner radius gives fully round ends: 64 dp high, so a 32 dp radius.
    val shape = RoundedCornerShape(navBarPillHeight / 2)
    // The same shape is given to navPillBlur along with the optional HazeState, then the items are
    // inset 6 dp from the ends.
    Row(
        modifier = modifier.height(navBarPillHeight).navPillBlur(hazeState, shape).padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        destinations.forEach { dest ->
            val selected = dest == current
            val tint = if (selected) c.green else c.txt2
            // Each item has equal weight and full height, so its tap target is the whole slot, not
            // just the icon.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().clickable { onNavigate(dest) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Box {
                    // No content description; the text label below names the tab.
                    Icon(
                        if (selected) dest.selectedIcon else dest.unselectedIcon,
                        contentDescription = null,
                        tint = tint,
                        modifier = Modifier.size(24.dp),
                    )
                    // The count is printed as given inside a 16 dp circle at 9 sp; a zero or
                    // negative count hides the badge.
                    if (dest == TopLevelDestination.Notifications && badgeCount > 0) {
                        Box(
                            Modifier.align(Alignment.TopEnd).size(16.dp).background(c.brandCoral, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) { Text(badgeCount.toString(), color = Color.White, fontSize = 9.sp) }
                    }
                }
                // One centred line, ending in an ellipsis, so a long label cannot make the pill
                // taller.
                Text(
                    stringResource(dest.labelRes),
                    style = SplittoType.chipSmall,
                    color = tint,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
