/*
 * Preview-only composables that render the bottom navigation, transaction card content and
 * auto-sizing name text against fixed sample data, each wrapped in VelvozaTheme. The shared values
 * (a name map keyed by member id, a payer id, the current member's id and a transaction whose
 * three shares of 41152 sum exactly to its 123456 total) feed the previews, so changing an id here
 * changes which name each preview shows. Functions tagged with @ResponsivePreviews render once per
 * width listed on that annotation. The untagged ones at the end set their own widths with
 * modifiers instead.
 */
package com.velvoza.app.ui.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.ui.components.AutoSizeText
import com.velvoza.app.ui.components.SplittoBottomBar
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.VelvozaTheme

// Canned shared models for the responsive preview files.
private const val PREVIEW_ME_ID = "m2"
/**
 * Both ids must be keys in previewNames, because the previews resolve them with getValue, which
 * throws on a missing key.
 */
private const val PREVIEW_PAYER_ID = "m1"

/**
 * mapOf keeps insertion order, so the expanded card lists m1, m2, then m3.
 */
internal val previewNames: Map<String, String> = mapOf(
    "m1" to "Paolo T.",
    "m2" to "Elena Fontana",
    "m3" to "Davide Greco",
)

// A three-way equal split paid by the preview payer.
internal val previewTransaction = GroupTransaction(
    "tx-preview-1",
    "g-preview-1",
    "Cena di compleanno al ristorante",
    "sport",
    PREVIEW_PAYER_ID,
    123456L,
    "equal",
    "Tavolo per sei, mancia inclusa",
    "2026-06-20",
    "2026-06-20T20:00:00Z",
    "p-preview-1",
    listOf(
        GroupTransactionParticipant("m1", 41152),
        GroupTransactionParticipant("m2", 41152),
        GroupTransactionParticipant("m3", 41152),
    ),
)

@ResponsivePreviews
@Composable
private fun SplittoBottomBarShowcase() {
    VelvozaTheme {
        NavigationBar {
            // Iterates all five entries, so this bar includes Balances, unlike PreviewBottomBar
            // below.
            TopLevelDestination.entries.forEach { destination ->
                val selected = destination == TopLevelDestination.Groups
                // Only Groups gets its filled icon and every other tab its outlined one. The
                // icon's contentDescription is null and the Text label carries the tab name.
                NavigationBarItem(
                    selected = selected,
                    onClick = {},
                    icon = {
                        Icon(
                            imageVector = if (selected) destination.selectedIcon else destination.unselectedIcon,
                            contentDescription = null,
                        )
                    },
                    label = { Text(stringResource(destination.labelRes)) },
                )
            }
        }
    }
}

@ResponsivePreviews
@Composable
private fun GroupTransactionCardCollapsedShowcase() {
    VelvozaTheme {
        Card(modifier = Modifier.fillMaxWidth()) {
            // Shows only the payer's name, looked up through PREVIEW_PAYER_ID.
            Text(text = previewNames.getValue(PREVIEW_PAYER_ID))
        }
    }
}

@ResponsivePreviews
@Composable
private fun GroupTransactionCardExpandedShowcase() {
    VelvozaTheme {
        Card(modifier = Modifier.fillMaxWidth()) {
            // Walks the map in insertion order and appends "(me)" only to the entry whose id
            // equals PREVIEW_ME_ID, here m2.
            previewNames.forEach { (id, name) ->
                Text(text = if (id == PREVIEW_ME_ID) "$name (me)" else name)
            }
        }
    }
}

@ResponsivePreviews
@Composable
private fun AutoSizeProbeNarrow() {
    VelvozaTheme {
        // A fixed 160dp box with a single line: text that does not fit is cut with an ellipsis
        // rather than shrunk.
        Box(modifier = Modifier.width(160.dp)) {
            Text(
                text = previewNames.getValue(PREVIEW_ME_ID),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@ResponsivePreviews
@Composable
private fun AutoSizeProbeWide() {
    VelvozaTheme {
        // Same text as the narrow probe but filling the preview width, so each anchor width shows
        // whether truncation still occurs.
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = previewNames.getValue(PREVIEW_ME_ID),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** The bottom bar at full width, without the Balances destination. */
@Composable
private fun PreviewBottomBar() {
    VelvozaTheme {
        Box(modifier = Modifier.fillMaxWidth().background(SplittoTheme.colors.bg)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Removes Balances, so four destinations reach the bar while Groups stays current.
                val destinations = TopLevelDestination.entries.filter { it != TopLevelDestination.Balances }
                // Weight 1f lets the bar take the Row width that remains after the 16dp horizontal
                // padding.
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

/** Stress test for the auto-sizing name on a very narrow card (~120dp). */
@Composable
private fun PreviewNameCardNarrow() {
    VelvozaTheme {
        // Modifier order matters here: width sets the 120dp outer size and background fills all of
        // it, then padding of 4dp per side leaves 112dp for the text.
        Box(modifier = Modifier.width(120.dp).background(SplittoTheme.colors.bg).padding(4.dp)) {
            // The long title is fitted within an 8sp to 18sp range, so the preview shows how far
            // it must shrink at this width.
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
    VelvozaTheme {
        // Same setup as the narrow card but at 300dp, leaving 292dp after padding, so the two
        // previews can be compared directly.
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
