package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.Group
import com.velvoza.app.ui.components.rememberGroupDisplayTitle
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.balanceDirectionLabel
import com.velvoza.app.ui.util.money
import kotlin.math.abs

/** Outline of a group card, shared with the swipe actions behind it. */
val GroupCardShape: Shape = SplittoShapes.card

/**
 * One group of the Groups list: category tile, title, category, and my balance in the group's
 * currency with its direction. [showArchived] marks a card of the archived list.
 */
@Composable
fun GroupCard(
    group: Group,
    myBalanceMinor: Long,
    onClick: () -> Unit,
    showArchived: Boolean,
    modifier: Modifier = Modifier,
) {
    val c = SplittoTheme.colors
    val balanceColor = when {
        myBalanceMinor > 0 -> c.green
        myBalanceMinor < 0 -> c.coral
        else -> c.txt2
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(GroupCardShape)
            .background(c.card)
            .border(1.dp, c.line, GroupCardShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(SplittoShapes.avatarList)
                .background(group.category.color.copy(alpha = if (showArchived) 0.10f else 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(group.category.icon, contentDescription = null, tint = group.category.color, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = rememberGroupDisplayTitle(group),
                style = SplittoType.cardName,
                color = if (showArchived) c.txt2 else c.txt,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(stringResource(group.category.labelRes), style = SplittoType.meta, color = c.txt3, maxLines = 1)
        }
        Spacer(Modifier.width(12.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text(money(abs(myBalanceMinor), group.currency), style = SplittoType.cardAmount, color = balanceColor)
            Text(
                balanceDirectionLabel(myBalanceMinor, stringResource(R.string.balance_settled_short)),
                style = SplittoType.meta,
                color = c.txt2,
            )
        }
    }
}
