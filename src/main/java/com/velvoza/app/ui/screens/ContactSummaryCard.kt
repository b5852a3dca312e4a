package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.ContactGroupLine
import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.displayName
import com.velvoza.app.data.isLinked
import com.velvoza.app.ui.components.InitialAvatar
import com.velvoza.app.ui.components.NotRegisteredChip
import com.velvoza.app.ui.components.TemporaryContactChip
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.balanceDirectionLabel
import com.velvoza.app.ui.util.money
import kotlin.math.abs

/**
 * My net with a contact, one per currency of the groups we share; lines in different currencies
 * are never summed together. Currencies that net to zero are left out.
 */
internal fun ContactSummary.openNets(): Map<String, Long> =
    groups.groupBy { it.groupCurrency }.mapValues { (_, lines) -> lines.sumOf { it.signedNetMinor } }
        .filterValues { it != 0L }

/** A contact with some group line still open: it belongs to the "to settle" section. */
internal val ContactSummary.hasOpenBalance: Boolean get() = groups.any { it.signedNetMinor != 0L }

/**
 * One contact of the Contacts list: avatar, name, the groups in common (or the temporary /
 * not-registered chip) and my net with them in each currency.
 */
@Composable
fun ContactSummaryCard(summary: ContactSummary, onContactClick: () -> Unit) {
    val c = SplittoTheme.colors
    CardRow(onContactClick) {
        InitialAvatar(summary.displayName, seedKey = summary.contactKey)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(summary.displayName, style = SplittoType.cardName, color = c.txt, maxLines = 1, overflow = TextOverflow.Ellipsis)
            when {
                summary.isTemporary -> TemporaryContactChip(Modifier.padding(top = 4.dp))
                summary.status != FriendStatus.REGISTERED -> NotRegisteredChip(Modifier.padding(top = 4.dp))
                summary.groups.isNotEmpty() -> Text(
                    pluralStringResource(R.plurals.contact_groups_count, summary.groups.size, summary.groups.size),
                    style = SplittoType.meta,
                    color = c.txt3,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(horizontalAlignment = Alignment.End) {
            val nets = summary.openNets()
            if (nets.isEmpty()) Text(stringResource(R.string.balance_settled_short), style = SplittoType.meta, color = c.txt2)
            nets.forEach { (currency, net) ->
                Text(money(abs(net), currency), style = SplittoType.cardAmount, color = if (net > 0) c.green else c.coral)
                Text(balanceDirectionLabel(net), style = SplittoType.meta, color = c.txt2)
            }
        }
    }
}

/** An archived contact: dimmed, no balance; the swipe behind it restores it. */
@Composable
fun ArchivedContactCard(friend: Friend, onClick: () -> Unit) {
    val c = SplittoTheme.colors
    CardRow(onClick) {
        InitialAvatar(friend.displayName, seedKey = friend.linkedProfileId ?: friend.id)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(friend.displayName, style = SplittoType.cardName, color = c.txt2, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (!friend.isLinked) NotRegisteredChip(Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * One group shared with the contact on the contact view: category tile, group name and my net
 * with the contact there, in the group's currency. A group I left shows the rejoin action.
 */
@Composable
fun GroupLineCard(line: ContactGroupLine, onOpenGroup: () -> Unit) {
    val c = SplittoTheme.colors
    val category = GroupCategory.fromKey(line.groupCategory)
    CardRow(onOpenGroup) {
        Box(
            Modifier.size(40.dp).clip(SplittoShapes.avatarList).background(category.color.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(category.icon, contentDescription = null, tint = category.color, modifier = Modifier.size(20.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(line.groupName, style = SplittoType.cardName, color = c.txt, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (line.viewerLeftGroup) Text(stringResource(R.string.group_rejoin_action), style = SplittoType.meta, color = c.green)
        }
        Spacer(Modifier.width(12.dp))
        Column(horizontalAlignment = Alignment.End) {
            val net = line.signedNetMinor
            Text(
                money(abs(net), line.groupCurrency),
                style = SplittoType.cardAmount,
                color = when { net > 0 -> c.green; net < 0 -> c.coral; else -> c.txt2 },
            )
            Text(balanceDirectionLabel(net, stringResource(R.string.balance_settled_short)), style = SplittoType.meta, color = c.txt2)
        }
    }
}

@Composable
private fun CardRow(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    val c = SplittoTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SplittoShapes.card)
            .background(c.card)
            .border(1.dp, c.line, SplittoShapes.card)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
