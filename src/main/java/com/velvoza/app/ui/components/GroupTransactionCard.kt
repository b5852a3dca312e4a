/*
 * Renders one group transaction as a card row, telling a settlement payment apart from an expense
 * by its kind, which chooses the tint, the icon and the fallback title. The caller supplies the
 * payer-name lookup and the viewer's balance text as functions, so the card only formats what it
 * is given. Selection shows as a tinted fill, a green border and a check icon in place of the
 * category icon. A tap and a long press are forwarded to the caller's callbacks.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.ExpenseCategory
import com.velvoza.app.ui.util.isoToDateLabel
import com.velvoza.app.ui.util.money

/**
 * One row of a group's transactions: category (or payment) mark, title, who paid and when, the
 * total in [currencyCode], and [balanceText] of the viewer ([currentMemberId]) on it. A tap opens the detail, a
 * long press toggles the selection.
 */
@Composable
fun GroupTransactionCard(
    tx: GroupTransaction,
    currentMemberId: String?,
    payerName: (String) -> String,
    balanceText: (String?) -> String,
    onOpenDetail: () -> Unit,
    isSelected: Boolean,
    onToggleSelect: () -> Unit,
    modifier: Modifier = Modifier,
    currencyCode: String = CurrencyController.current,
) {
    val colors = SplittoTheme.colors
    // Only the exact kind "settlement" counts as a payment. Any other kind is drawn as an expense
    // of its category.
    val isSettlement = tx.kind == "settlement"
    // Payments always use blue, while expenses use their category colour.
    val tint = if (isSettlement) colors.blue else ExpenseCategory.categoryColor(tx.category)
    // A blank description falls back to the payment or category name, so the title is never empty.
    val title = tx.description?.takeIf { it.isNotBlank() }
        ?: stringResource(if (isSettlement) R.string.expense_payment else ExpenseCategory.categoryLabelRes(tx.category))
    // A long press toggles the selection and a tap opens the detail. Both go straight to the
    // caller.
    Row(
        modifier
            .fillMaxWidth()
            .clip(SplittoShapes.cardSmall)
            .background(if (isSelected) colors.green.copy(alpha = 0.12f) else colors.card)
            .border(1.dp, if (isSelected) colors.green else colors.line, SplittoShapes.cardSmall)
            .combinedClickable(onLongClick = onToggleSelect, onClick = onOpenDetail)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon sits on a circle filled with the same tint at low opacity.
        Box(Modifier.size(38.dp).clip(CircleShape).background(tint.copy(alpha = 0.18f)), contentAlignment = Alignment.Center) {
            // The selection check replaces both the payment icon and the category icon while the
            // row is selected.
            Icon(
                if (isSelected) Icons.Filled.CheckCircle else if (isSettlement) Icons.Filled.SwapHoriz else expenseCategoryIcon(tx.category),
                contentDescription = null,
                tint = if (isSelected) colors.green else tint,
                modifier = Modifier.size(20.dp),
            )
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = SplittoType.txName, color = colors.txt, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(3.dp))
            // The subtitle joins its parts with a middle dot. The payer part is omitted when the
            // transaction has no payer, and any null part is dropped.
            Text(
                listOfNotNull(
                    tx.payerMemberId?.let { "${stringResource(R.string.expense_paid_by)} ${payerName(it)}" },
                    isoToDateLabel(tx.occurredOn),
                ).joinToString(" · "),
                style = SplittoType.meta,
                color = colors.txt2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The total is formatted in currencyCode, which defaults to the app's current
            // currency.
            Text(money(tx.totalAmountMinor, currencyCode), style = SplittoType.cardAmount, color = colors.txt)
            // The balance text is produced by the caller from currentMemberId, which may be null.
            Text(balanceText(currentMemberId), style = SplittoType.meta, color = colors.txt2)
        }
    }
}
