/*
 * Draws a notification as a list card and changes its wrapper by mode. In selection mode a row
 * with a checkbox hosts the card; otherwise a SwipeToRevealCard does. NotificationCard is the
 * shared body and gets the same onClick and onLongClick in both modes, so the caller decides what
 * a tap means in each mode. Reveal state is hoisted: the row only reports open and close through
 * onRevealedChange, and the caller keeps the flag. Read state shows twice in the card, as the
 * title's weight and as an accent dot.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velvoza.app.data.Notification
import com.velvoza.app.ui.screens.SwipeToRevealCard
import com.velvoza.app.ui.screens.contactInitials
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.NotificationText
import com.velvoza.app.ui.util.formatRelativeTime

/**
 * One notification of the list. In selection mode a checkbox leads the card and a tap toggles it;
 * otherwise the card swipes to reveal its delete action.
 */
@Composable
fun NotificationRow(
    notification: Notification,
    contextLine: String,
    selectionMode: Boolean,
    selected: Boolean,
    revealed: Boolean,
    onRevealedChange: (Boolean) -> Unit,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // The selection branch has no swipe wrapper, so onDelete is not reachable while selecting.
    if (selectionMode) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.width(8.dp))
            // Checking the box ignores the new value and calls onClick, so the box and a tap on
            // the card toggle through the same callback, and selected stays owned by the caller.
            Checkbox(
                checked = selected,
                onCheckedChange = { onClick() },
                colors = CheckboxDefaults.colors(checkedColor = SplittoTheme.colors.green, uncheckedColor = SplittoTheme.colors.txt2),
            )
            // The card takes the remaining width; its end and vertical padding match the 16 dp and
            // 4 dp of the swipe branch, while the spacer and checkbox fill the start side.
            NotificationCard(notification, contextLine, onClick, onLongClick, Modifier.weight(1f).padding(end = 16.dp, top = 4.dp, bottom = 4.dp))
        }
    } else {
        // Arguments are positional: the revealed flag, then the open and close callbacks mapped to
        // onRevealedChange(true) and onRevealedChange(false), then the delete action.
        SwipeToRevealCard(
            revealed, { onRevealedChange(true) }, { onRevealedChange(false) }, onDelete,
            Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        ) {
            NotificationCard(notification, contextLine, onClick, onLongClick)
        }
    }
}

/**
 * Opted in for combinedClickable, which gives the card both a tap and a long press.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NotificationCard(
    notification: Notification,
    contextLine: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SplittoTheme.colors
    val kind = NotificationText.kindOf(notification.type)
    // Order matters: clip before background paints a rounded card, and combinedClickable comes
    // before padding, so the whole card, padding included, is the touch target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(SplittoShapes.card)
            .background(colors.card)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The actor's avatar carries the kind's badge on its lower corner.
        Box {
            // Same seed fallback as the detail sheet (profile id, else name), so an actor keeps
            // one avatar across both.
            BlobAvatar(
                seedKey = notification.actorProfileId ?: notification.actorName,
                initials = contactInitials(notification.actorName),
                size = 44.dp,
            )
            // The ring takes the card colour, the surface the badge sits on.
            NotificationTypeBadge(kind, ringColor = colors.card, modifier = Modifier.align(Alignment.BottomEnd))
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Unread titles are bold and read ones medium; a title wraps to at most two lines,
            // then ends in an ellipsis.
            Text(
                text = NotificationText.listTitle(notification.type, notification.actorName, notification.description, notification.amountMinor),
                style = SplittoType.txName,
                color = colors.txt,
                fontWeight = if (notification.isRead) FontWeight.Medium else FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = contextLine,
                style = SplittoType.meta,
                color = colors.txt2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = formatRelativeTime(notification.createdAtMillis),
                style = SplittoType.meta,
                color = colors.txt3,
            )
        }
        // Unread notifications keep a dot in the kind's accent until opened.
        if (!notification.isRead) {
            Spacer(Modifier.width(8.dp))
            // An 8 dp circle in the kind's accent, shown only while unread.
            Box(
                Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(notificationAccent(kind)),
            )
        }
    }
}
