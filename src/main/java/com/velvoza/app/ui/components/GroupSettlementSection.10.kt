/*
 * Builds the body of a Compose sheet that explains to a member why money reaches them and from
 * whom. All content comes from parameters and is recomputed on each recomposition, and no state is
 * kept. The single edge supplies the amount shown in both the heading and the total row. The
 * debtors list becomes one CreditDebtorCard per entry, and the full edges list is filtered to
 * describe what other members still pay the creditor.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money

/**
 * Content of the credit explanation sheet: an explanation box, one card per debtor,
 * the total, the rest of the credit paid by others and a closing note.
 */
@Composable
internal fun ColumnScope.CreditExplanationPanelSheetContent(
    colors: SplittoColors,
    edge: SettlementEdge,
    currency: String,
    creditorName: String,
    debtors: List<Triple<String, List<ExplanationComponent>, Long>>,
    edges: List<SettlementEdge>,
    creditTotal: Long,
    selfId: String,
    nameOf: (String) -> String,
    creditorId: String
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The green tint and border set this box apart as reassurance; creditTotal is shown
        // exactly as passed in and is not checked here against the edges or the card totals.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.green.copy(alpha = 0.10f))
                .border(1.dp, colors.green.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
                .padding(14.dp)
        ) {
            Text(
                "Non devi fare nulla: questi soldi ti arrivano. L'app accorcia i giri, " +
                        "quindi invece di tante persone che ti versano poco, a incassare il tuo credito ci pensano in pochi. " +
                        "Nel gruppo devi avere ${money(creditTotal, currency)}.",
                color = colors.txt,
                style = SplittoType.meta
            )
        }
        Spacer(Modifier.height(18.dp))
        // The heading and the total row both read edge.amountMinor, so they always match each
        // other, but nothing in this function ties them to the sum of the card totals below.
        Text(
            "Da dove arrivano i ${money(edge.amountMinor, currency)} di $creditorName",
            color = colors.txt3,
            style = SplittoType.labelUpper
        )
        Spacer(Modifier.height(8.dp))
        // Each Triple is debtor id, explanation components and amount. The card reads as a direct
        // debt only when the debtor is selfId, the one paying.
        debtors.forEach { (fromId, comps, total) ->
            CreditDebtorCard(
                anchorName = creditExplanationPanelSheetName(nameOf, fromId),
                payerName = creditorName,
                components = comps,
                cardTotal = total,
                currencyCode = currency,
                isDirectAnchor = fromId == selfId
            )
            Spacer(Modifier.height(10.dp))
        }
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Totale da $creditorName",
                color = colors.txt,
                style = SplittoType.cardName,
                modifier = Modifier.weight(1f)
            )
            Text(
                money(edge.amountMinor, currency),
                color = colors.green,
                style = SplittoType.cardAmount
            )
            Spacer(Modifier.width(8.dp))
            // With contentDescription set to null the check mark is decorative, so screen readers
            // skip it and rely on the amount text beside it.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = colors.green,
                modifier = Modifier.size(18.dp)
            )
        }
        // Keeps every edge paying creditorId except those coming from selfId; despite its name
        // this is a list of edges, which is summed and named just below. Example: edges A→C 500,
        // B→C 300 and A→C 200 with selfId S give othersAmount 1000 and the names "A e B".
        val otherDebtorsTotal = edges
            .filter { it.toMemberId == creditorId && it.fromMemberId != selfId }
        val othersAmount = otherDebtorsTotal.sumOf { it.amountMinor }
        // distinct drops repeated payers, so a member with several edges is named once; three
        // payers read as "A e B e D".
        val othersNames = otherDebtorsTotal.map { creditExplanationPanelSheetName(nameOf, it.fromMemberId) }.distinct().joinToString(" e ")
        // The sentence appears only when at least one such edge exists; the amount and names are
        // computed beforehand even when they go unused.
        if (otherDebtorsTotal.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(
                "Il resto del tuo credito (${money(othersAmount, currency)}) te lo versa $othersNames, con lo stesso criterio.",
                color = colors.txt3,
                style = SplittoType.meta
            )
        }
        Spacer(Modifier.height(14.dp))
        // The closing note sits in a neutral card, apart from the green box above, and tells the
        // reader that nothing needs to be recorded.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(colors.cardHi)
                .padding(14.dp)
        ) {
            Text(
                "Niente da registrare: aspetta il pagamento di $creditorName.",
                color = colors.txt2,
                style = SplittoType.meta
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}
