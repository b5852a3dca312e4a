/*
 * Builds a bottom sheet that explains one settlement transfer from a debtor to a creditor. Its
 * input is all the edges leaving the debtor, which explainEdgesForPayer turns into a per-edge
 * explanation; the sheet then picks out the explanation for the tapped edge. The creditor's net
 * comes from settlementNetByMember and is cached with remember. The explanation's components are
 * grouped by credit anchor and summed, and the sheet draws a balance summary followed by one
 * header and row list per group.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.data.ExplanationComponent
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.explainEdgesForPayer
import com.velvoza.app.data.settlementNetByMember
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.util.money

/**
 * Bottom sheet that explains why `edge.fromMemberId` is paying `edge.toMemberId`: the payer's
 * explanation components, grouped by the party each one is anchored to. If no explanation can be
 * found for the edge, the sheet is dismissed right away.
 */
@Composable
fun CreditExplanationPanelSheet(
    edge: SettlementEdge,
    currencyCode: String,
    transactions: List<GroupTransaction>,
    memberIds: List<String>,
    allEdges: List<SettlementEdge>,
    myMemberId: String?,
    memberName: (String) -> String,
    onDismiss: () -> Unit,
) {
    // One lookup shared by the title, the bucket sort and every row, so all of them show the same
    // name for an id.
    fun name(id: String): String = memberName(id)

    val colors = SplittoTheme.colors
    val debtorId = edge.fromMemberId
    val creditorId = edge.toMemberId
    val debtorName = name(debtorId)
    // The tapped edge is always part of this list, because its fromMemberId is debtorId, so the
    // explainer can key an explanation to it.
    val debtorEdges = allEdges.filter { it.fromMemberId == debtorId }
    // Recomputed only when transactions, allEdges or edge change.
    val explanations = remember(transactions, allEdges, edge) {
        explainEdgesForPayer(transactions, memberIds, debtorEdges)
    }
    // The map is looked up with the edge object itself as the key.
    val explanation = explanations[edge]
    // The dismiss call happens during composition, and the return means no sheet is drawn. While
    // the explanation stays missing, onDismiss can run again on each recomposition.
    if (explanation == null) {
        onDismiss()
        return
    }
    // A creditor with no entry in the net map counts as 0, so the balance math below always has a
    // number.
    val creditorNet = remember(transactions, memberIds, creditorId) {
        settlementNetByMember(transactions, memberIds)[creditorId] ?: 0L
    }

    // Components grouped by anchor: the payer's own bucket first, then by total descending,
    // then by anchor name.
    val buckets = explanation.components
        .groupBy { it.creditAnchorOf(debtorId) }
        .map { (anchor, comps) -> Triple(anchor, comps.toList(), comps.sumOf { it.amount() }) }
        .sortedWith(
            compareByDescending<Triple<String, List<ExplanationComponent>, Long>> { it.first == debtorId }
                .thenByDescending { it.third }
                .thenBy { name(it.first) },
        )

    // The title always uses the edge amount, not any bucket total.
    SplittoSheet(
        onDismiss = onDismiss,
        title = "Perché $debtorName ti paga ${money(edge.amountMinor, currencyCode)}?",
    ) {
        // Creditor's position before and after this transfer.
        val creditorBefore = creditorNet
        // For example, a creditorBefore of -500 and an edge of 300 give -200.
        val creditorAfter = creditorBefore + edge.amountMinor
        // The verb depends on the balance before the transfer, not after it. For example, 0 gives
        // "ti deve" even when creditorAfter is positive.
        val creditorVerb = if (creditorBefore > 0L) "ti dev'essere" else "ti deve"
        val creditorBalance = "Dopo questo pagamento, $creditorVerb ${money(creditorAfter, currencyCode)}."
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                creditorBalance, color = colors.sub, fontSize = 12.sp, lineHeight = 18.sp,
            )
            Text(
                "$debtorName deve a tutti questi gruppi rendiconto. Ne prepari la maggior parte in anticipo, " +
                    "e questo sono i gruppi in cui sei esposto.",
                color = colors.faint, fontSize = 11.sp, lineHeight = 16.sp,
            )
        }

        // Each Triple is unpacked as anchor, the components for that anchor, and their summed
        // amount.
        buckets.forEach { (anchor, components, totalMinor) ->
            val drivenByDebtor = anchor == debtorId
            // The payer's own bucket gets no named header.
            val title = if (drivenByDebtor) null else name(anchor)
            // The subtitle of the payer's own bucket is the only one that does not name the
            // anchor.
            val headerSubtitle = if (drivenByDebtor) "prepara in anticipo" else "${name(anchor)} dovrebbe coprirlo"
            val headerTextColor = colors.text
            // This colour also paints the bucket total, so the payer's own total shows in red.
            val headerColor = if (drivenByDebtor) colors.red else colors.faint

            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)) {
                // A bucket with a named anchor gets a rounded inset card with the name and
                // subtitle. The payer's bucket gets a plain row holding only the subtitle.
                if (title != null) {
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                            .background(colors.inset).padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text column the leftover width, so the total stays
                        // at the right edge and long names are cut with an ellipsis.
                        Column(Modifier.weight(1f)) {
                            Text(title, color = headerTextColor, fontWeight = FontWeight.Bold,
                                fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.height(1.dp))
                            Text(headerSubtitle, color = headerColor, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        Text(
                            money(totalMinor, currencyCode), color = headerColor,
                            fontSize = 14.sp, fontWeight = FontWeight.Black,
                        )
                    }
                } else {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(headerSubtitle, color = headerColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        Text(
                            money(totalMinor, currencyCode), color = headerColor,
                            fontSize = 14.sp, fontWeight = FontWeight.Black,
                        )
                    }
                }
                // The start and end padding of 14dp line the component rows up with the header
                // text above.
                Column(Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, bottom = 10.dp)) {
                    components.forEach { c ->
                        val line = "${name(c.debtor)} à ${name(c.creditor)}"
                        val rowColor = colors.sub
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 3.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The weighted label wraps inside the remaining width instead of
                            // pushing the amount off the row.
                            Text(
                                line,
                                color = rowColor, fontSize = 12.sp, modifier = Modifier.weight(1f),
                            )
                            Text(
                                money(c.amount(), currencyCode),
                                color = rowColor, fontSize = 12.sp, textAlign = TextAlign.End,
                            )
                        }
                    }
                }
            }
        }
        // Leaves room below the last bucket at the bottom of the sheet.
        Spacer(Modifier.height(12.dp))
    }
}
