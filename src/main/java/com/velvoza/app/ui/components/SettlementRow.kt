/*
 * Provides the parts of a settlement list: a side header with its row count, a hairline divider,
 * and a row for each debt the viewer pays or receives. SettlementKind only sets the amount colour,
 * coral for outgoing and green for incoming. Each row has three separate tap targets, each with
 * its own callback: the row opens, the "why" text explains and the pill opens the row's sheet. The
 * SettlementRow object sits beside the composable of the same name and holds the initials helper
 * callers use to build leadingInitials.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.ui.screens.contactInitials
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money

/** Direction of a settlement row: the viewer pays (OUTGOING) or receives (INCOMING). */
enum class SettlementKind { OUTGOING, INCOMING }

/** Header over one side of the settlement list, with the number of rows beside it. */
@Composable
fun SettlementSideLabel(text: String, count: Int) {
    val colors = SplittoTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The header text is upper-cased, with the count as plain digits beside it in the same
        // style.
        Text(text.uppercase(), style = SplittoType.labelUpper, color = colors.txt3)
        Text(count.toString(), style = SplittoType.labelUpper, color = colors.txt3)
    }
}

/** Hairline between two settlement rows. */
@Composable
fun SettlementDivider() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(SplittoTheme.colors.line))
}

/**
 * One settlement of the viewer: the counterpart's avatar, the caption with the amount, a "why"
 * link and the manage pill. A tap on the row opens it.
 */
@Composable
fun SettlementRow(
    label: String,
    amountMinor: Long,
    currency: String,
    kind: SettlementKind,
    leadingInitials: String,
    targetMemberId: String,
    targetName: String,
    onOpen: () -> Unit,
    onExplain: () -> Unit,
    onOpenRowSheet: () -> Unit,
) {
    val colors = SplittoTheme.colors
    val amountColor = if (kind == SettlementKind.OUTGOING) colors.coral else colors.green
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar seed joins member id and name, so two members with the same name still differ
        // when their ids differ.
        BlobAvatar(targetMemberId + targetName, leadingInitials, 36.dp)
        Column(Modifier.weight(1f)) {
            Text(label, style = SplittoType.txName, color = colors.txt, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The amount is formatted as given, in the row's currency; the row applies no abs or
            // sign logic of its own.
            Text(money(amountMinor, currency), style = SplittoType.cardAmount, color = amountColor)
            // This text has its own clickable nested in the row's, so a tap on it goes to
            // onExplain instead of onOpen.
            Text(
                stringResource(R.string.group_why),
                style = SplittoType.meta,
                color = colors.txt2,
                modifier = Modifier.clickable(onClick = onExplain).padding(vertical = 2.dp),
            )
        }
        // The manage pill has an amber fill at 0.18 alpha and a border at 0.35. It is clipped
        // before clickable, so its ripple stays rounded, and it sends taps to onOpenRowSheet.
        Box(
            Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(colors.amber.copy(0.18f))
                .border(1.dp, colors.amber.copy(0.35f), RoundedCornerShape(20.dp))
                .clickable(onClick = onOpenRowSheet)
                .padding(horizontal = 16.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(stringResource(R.string.settle_manage), color = colors.amber, style = SplittoType.detailButton)
        }
    }
}

/** Helpers of [SettlementRow]. */
object SettlementRow {
    /**
     * Delegates to contactInitials, so leadingInitials is built the same way as the initials in
     * the notification views.
     */
    fun initialsFor(name: String): String = contactInitials(name)
}
