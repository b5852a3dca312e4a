/*
 * Holds sample data and two private previews of GroupTransactionCard, each drawn inside
 * SplittoThemePreview on a padded, full-width box in the theme background. Both previews share the
 * same transaction, member names and no-op callbacks. They differ only in the isSelected flag.
 */
package com.velvoza.app.ui.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.ui.components.GroupTransactionCard
import com.velvoza.app.ui.components.AutoSizeText
import com.velvoza.app.ui.components.SplittoBottomBar
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Responsive showcase: renders the major responsive components at
 * different widths (full width, 120dp, 300dp) so the layout can be
 * checked by eye.
 */

private val previewTransaction = GroupTransaction(
    id = "tx1",
    description = "Cena di compleanno al ristorante",
    totalCents = 12_450,
    splitType = "custom",
    receiptImagePath = null,
    createdBy = "m1",
)

/**
 * Keys are member ids: "m1" matches the transaction's createdBy and "m2" is the viewing member.
 * The payerName lambdas show "—" for any id not in this map.
 */
private val previewNames = mapOf(
    "m1" to "Marco R.",
    "m2" to "Lisa T.",
    "m3" to "Sofia M.",
)

/** GroupTransactionCard at full width. */
@Composable
private fun PreviewGroupTransactionCard() {
    SplittoThemePreview {
        // The background is applied before the padding, so the 16dp margin is filled with the
        // theme colour too.
        Box(modifier = Modifier.fillMaxWidth().background(SplittoTheme.colors.bg).padding(16.dp)) {
            // The viewer "m2" is not the creator "m1". A null balance text shows as "seed", and
            // the empty callbacks make taps do nothing.
            GroupTransactionCard(
                tx = previewTransaction,
                currentMemberId = "m2",
                payerName = { previewNames[it] ?: "—" },
                balanceText = { it ?: "seed" },
                onOpenDetail = {},
                isSelected = false,
                onToggleSelect = {},
            )
        }
    }
}

/** GroupTransactionCard in its selected state. */
@Composable
private fun PreviewSelectedGroupTransactionCard() {
    SplittoThemePreview {
        Box(modifier = Modifier.fillMaxWidth().background(SplittoTheme.colors.bg).padding(16.dp)) {
            // These are the same arguments as the unselected preview except for isSelected, so any
            // visual difference comes only from selection.
            GroupTransactionCard(
                tx = previewTransaction,
                currentMemberId = "m2",
                payerName = { previewNames[it] ?: "—" },
                balanceText = { it ?: "seed" },
                onOpenDetail = {},
                isSelected = true,
                onToggleSelect = {},
            )
        }
    }
}
