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
 * Payer ids missing from this map fall back to "—" in the cards below.
 */
private val previewNames = mapOf(
    "m1" to "Marco R.",
    "m2" to "Lisa T.",
    "m3" to "Sofia M.",
)

/** The bottom bar at full width, without the Balances destination. */
@Composable
private fun PreviewBottomBar() {
    SplittoThemePreview {
        Box(modifier = Modifier.fillMaxWidth().background(SplittoTheme.colors.bg)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Dropping Balances shows one fewer destination than all entries. Groups is still
                // in the filtered list, so current names a shown entry.
                val destinations = TopLevelDestination.entries.filter { it != TopLevelDestination.Balances }
                SplittoBottomBar(
                    destinations = destinations,
                    current = TopLevelDestination.Groups,
                    onNavigate = {},
                    modifier = Modifier.weight(1f),
                    3,
                )
            }
        }
    }
}

/** GroupTransactionCard at full width. */
@Composable
private fun PreviewGroupTransactionCard() {
    SplittoThemePreview {
        Box(modifier = Modifier.fillMaxWidth().background(SplittoTheme.colors.bg).padding(16.dp)) {
            // totalCents 12_450 is 124.50 in major units. The viewer "m2" is not the creator "m1".
            // A null balance text becomes "seed".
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
            // Same inputs as the full-width card except isSelected, so any visual difference comes
            // from the selected state alone.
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

/** Stress test for the auto-sizing name on a very narrow card (~120dp). */
@Composable
private fun PreviewNameCardNarrow() {
    SplittoThemePreview {
        // 120dp minus 4dp padding on each side leaves 112dp for the 32-character title, the
        // tightest case for the 8–18sp range.
        Box(modifier = Modifier.width(120.dp).background(SplittoTheme.colors.bg).padding(4.dp)) {
            AutoSizeText(
                text = "Cena di compleanno al ristorante",
                style = SplittoType.cardName,
                color = SplittoTheme.colors.txt,
                minFontSize = 8.sp,
                maxFontSize = 18.sp,
            )
        }
    }
}

/** The auto-sizing name on a wider card (300dp). */
@Composable
private fun PreviewNameCardWide() {
    SplittoThemePreview {
        // 300dp minus 8dp of padding gives 292dp. Text and size bounds match the narrow preview,
        // so only the width differs between the two.
        Box(modifier = Modifier.width(300.dp).background(SplittoTheme.colors.bg).padding(4.dp)) {
            AutoSizeText(
                text = "Cena di compleanno al ristorante",
                style = SplittoType.cardName,
                color = SplittoTheme.colors.txt,
                minFontSize = 8.sp,
                maxFontSize = 18.sp,
            )
        }
    }
}
