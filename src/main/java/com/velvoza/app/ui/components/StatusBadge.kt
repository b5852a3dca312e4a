package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/** Single-line bold label on a translucent, fully rounded background of its own colour. */
@Composable
fun Pill(text: String, color: Color, modifier: Modifier = Modifier, compact: Boolean = false) {
    // Compact mode also tightens the padding to 6/2 dp instead of 8/3 dp.
    val style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium
    // Background comes before padding so the tint also fills the padding. RoundedCornerShape(50)
    // is 50 percent, so the ends are fully round at any height. With softWrap off and one line,
    // long text is cut at the edge, with no wrapping or ellipsis.
    Text(
        text,
        modifier
            .background(color.copy(alpha = 0.18f), RoundedCornerShape(50))
            .padding(horizontal = if (compact) 6.dp else 8.dp, vertical = if (compact) 2.dp else 3.dp),
        color = color,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 1,
        style = style,
    )
}

/** A name chip: grey by default, or green-tinted when [green] is set. */
@Composable
fun GreyNameChip(name: String, modifier: Modifier = Modifier, green: Boolean = false) {
    val c = SplittoTheme.colors
    // The 0.18 alpha matches the tint Pill uses, so green chips look like pills.
    val bg = if (green) c.green.copy(alpha = 0.18f) else c.chipGrey
    val fg = if (green) c.green else c.txt
    // Clip comes before background so the grey fill is rounded. Padding comes after it so the
    // padding sits inside the chip.
    Box(
        modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .padding(horizontal = 10.dp, vertical = 5.dp)
    ) {
        Text(name, color = fg, softWrap = false, maxLines = 1, style = SplittoType.chipSmall)
    }
}

/** The three friend statuses, as a translucent pill. */
@Composable
fun StatusBadge(status: FriendStatus, modifier: Modifier = Modifier, compact: Boolean = false) {
    val c = SplittoTheme.colors
    // This `when` covers every FriendStatus, so a new status will not compile until it gets a
    // colour here.
    val color = when (status) {
        FriendStatus.ADDED -> c.statusAdded
        FriendStatus.INVITED -> c.statusInvited
        FriendStatus.REGISTERED -> c.statusRegistered
    }
    Pill(stringResource(status.labelRes), color, modifier, compact)
}

/** A simpler two-state badge: registered (green) or added (amber). */
@Composable
fun RegisteredBadge(registered: Boolean, modifier: Modifier = Modifier) {
    val c = SplittoTheme.colors
    if (registered) {
        Pill(stringResource(R.string.status_registered), c.green, modifier)
    } else {
        Pill(stringResource(R.string.status_added), c.amber, modifier)
    }
}

/** Amber chip marking a contact that isn't registered. */
@Composable
fun NotRegisteredChip(modifier: Modifier = Modifier) {
    Pill(stringResource(R.string.contacts_not_registered), SplittoTheme.colors.amber, modifier)
}

/** Marks a temporary contact so it's visually distinct from a real contact. */
@Composable
fun TemporaryContactChip(modifier: Modifier = Modifier) {
    Pill(stringResource(R.string.contact_temporary_chip), SplittoTheme.colors.statusInvited, modifier)
}

/** A small status dot: green = registered, amber = not registered, inside a ring of
 *  [ringColor]. */
@Composable
fun ContactStatusDot(
    registered: Boolean,
    ringColor: Color,
    modifier: Modifier = Modifier,
    size: Dp = 13.dp,
) {
    val c = SplittoTheme.colors
    // Order matters: the first background paints the ring, and the 2.dp padding shrinks the area
    // for the second clip and background. So a 13.dp dot gets a 9.dp inner fill with a 2.dp ring.
    // Dropping the second clip would leave the inner fill square.
    Box(modifier.size(size).clip(CircleShape).background(ringColor).padding(2.dp)
        .clip(CircleShape).background(if (registered) c.green else c.amber))
}
