/*
 * Builds Italian explanation cards for one settlement payment, one card per creditor, each
 * breaking what the payer owes that creditor into direct, chain and swap components. CreditorCard
 * works out how much of the debt falls outside this payment. It searches the payer's other edges
 * for one that carries part of the same creditor's debt, then writes where that remainder is
 * settled. After that it shows a chip and a sentence for each component, and ends with a summary
 * line that adds up to the whole debt. The smaller helpers handle the chip and avatar styling, the
 * article before the name, and the wording for swaps.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.EdgeExplanation
import com.velvoza.app.data.ExplanationComponent
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.aggregateByCreditor
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money

// Card listing what the payer owes one creditor and how each piece of that debt is settled.
@Composable
private fun CreditorCard(
    currencyCode: String,
    creditorId: String,
    creditorName: String,
    components: List<ExplanationComponent>,
    inThisPayment: Long,
    wholeDebt: Long,
    edge: SettlementEdge,
    payerEdges: List<SettlementEdge>,
    explanations: Map<SettlementEdge, EdgeExplanation>,
    allEdges: List<SettlementEdge>,
    toName: String,
    name: (String) -> String,
) {
    val c = SplittoTheme.colors
    val debtorId = edge.fromMemberId
    // Portion of the debt not carried by this payment, clamped at zero: a debt of 5000 with 3000
    // here gives 2000, and if more is paid here than owed the card is treated as fully settled.
    val residual = (wholeDebt - inThisPayment).coerceAtLeast(0L)
    // Italian uses "Ad" before a vowel, so "Anna" gives "Ad Anna"; an empty or blank name falls
    // back to "A".
    val article = if (startsWithVowel(creditorName)) "Ad" else "A"
    // The present tense is used when this payment covers the whole debt; otherwise the headline
    // gives the full original total.
    val headline = if (residual == 0L) {
        "$article $creditorName devi ${money(wholeDebt, currencyCode)}"
    } else {
        "$article $creditorName dovevi in tutto ${money(wholeDebt, currencyCode)}"
    }
    Column(
        Modifier
            .fillMaxWidth()
            .shadow(4.dp, RoundedCornerShape(16.dp), clip = false)
            .clip(RoundedCornerShape(16.dp))
            .background(c.cardElevated)
            .border(1.dp, c.lineSheet, RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            CardAvatar(creditorName)
            Spacer(Modifier.width(10.dp))
            Text(headline, style = SplittoType.cardName, color = c.txt)
        }
        // This block is shown only when part of the debt lies outside this payment.
        if (residual > 0L) {
            // Sorting by amount descending, then by recipient id, makes the choice of residualEdge
            // deterministic: the largest other payment that carries this creditor wins.
            val otherEdges = payerEdges.filter { it != edge }.sortedWith(compareByDescending<SettlementEdge> { it.amountMinor }.thenBy { it.toMemberId })
            // The other payment that also carries part of this creditor's debt, if any
            val residualEdge = otherEdges.firstOrNull { e ->
                explanations[e]?.let { ex ->
                    ex.aggregateByCreditor().any { it.creditorMemberId == creditorId && it.amountMinor > 0 } == true
                } == true
            }
            // There are three cases: no carrying payment is found, so the wording is generic; the
            // carrying payment goes to the creditor directly; or the remainder is folded into a
            // payment to someone else and explained on that card.
            val residualWhere = when {
                residualEdge == null -> "Di questa somma, ${money(residual, currencyCode)} sono sistemati in un altro pagamento."
                residualEdge.toMemberId == creditorId -> "Di questa somma, ${money(residual, currencyCode)} rimangono da pagare a $creditorName: glieli paghi col tuo altro pagamento da effettuare e non sono inclusi in questa transazione di ${money(edge.amountMinor, currencyCode)} verso $toName."
                else -> "Di questa somma, ${money(residual, currencyCode)} sono sistemati dentro il tuo altro pagamento a ${name(residualEdge.toMemberId)}: li trovi spiegati lì."
            }
            Spacer(Modifier.height(10.dp))
            // The chip is not highlighted, which visually separates the remainder from the
            // component amounts below.
            AmountChip(money(residual, currencyCode), highlighted = false)
            Spacer(Modifier.height(6.dp))
            Text(residualWhere, color = c.txt2, style = SplittoType.meta)
            Spacer(Modifier.height(8.dp))
            Text("I restanti ${money(inThisPayment, currencyCode)} sono così composti:", style = SplittoType.meta, color = c.txt, fontWeight = FontWeight.SemiBold)
        }
        // Direct and Chain use fixed wording, while Swap wording depends on who else is involved,
        // so it is delegated to swapSentence.
        for (comp in components) {
            val sentence = when (comp) {
                is ExplanationComponent.Direct -> "Li dovevi direttamente a $toName, glieli paghi direttamente."
                is ExplanationComponent.Chain -> "Li dovevi a $creditorName, ma a sua volta li doveva a $toName: a $toName li paghi tu, un passaggio in meno."
                is ExplanationComponent.Swap -> swapSentence(comp.amountMinor, currencyCode, creditorId, creditorName, edge.toMemberId, allEdges, debtorId, name)
            }
            Spacer(Modifier.height(10.dp))
            AmountChip(money(amount(comp), currencyCode), highlighted = true)
            Spacer(Modifier.height(6.dp))
            Text(sentence, style = SplittoType.meta, color = c.txt2)
        }
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        Spacer(Modifier.height(8.dp))
        // With no residual, the footer lists every component and equates them to the whole debt,
        // such as "diretta X + ramo Y = total ✓". Otherwise it shows this payment plus the part
        // settled elsewhere.
        val composed = if (residual == 0L) {
            // Keyed on currencyCode because the lambda captures it; the formatter is rebuilt only
            // when the currency changes.
            val render = remember(currencyCode) {
                { comp: ExplanationComponent -> when (comp) {
                    is ExplanationComponent.Direct -> "diretta ${money(comp.amountMinor, currencyCode)}"
                    is ExplanationComponent.Chain -> "ramo ${money(comp.amountMinor, currencyCode)}"
                    is ExplanationComponent.Swap -> "scambio ${money(comp.amountMinor, currencyCode)}"
                }
 } }
            buildString {
                append(components.joinToString(" + ", transform = render))
                append(" = ")
                append(money(wholeDebt, currencyCode))
                append(" ✓")
            }
 } else {
            buildString {
                append(money(inThisPayment, currencyCode))
                append(" in questo pagamento · +")
                append(money(residual, currencyCode))
                append(" a parte = ")
                append(money(wholeDebt, currencyCode))
                append(" ✓")
            }
 }
        Text(composed, style = SplittoType.meta, color = c.txt3)
    }
}

@Composable
private fun AmountChip(text: String, highlighted: Boolean) {
    val c = SplittoTheme.colors
    // Highlighted chips use the gain colour for the text over a 9% tint of the same colour; plain
    // chips use the page background with normal text.
    val container = if (highlighted) c.gain.copy(alpha = 0.09f) else c.page
    val ink = if (highlighted) c.gain else c.txt
    Box(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(container)
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        Text(
            text = text,
            style = SplittoType.meta.copy(fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace),
            color = ink
        )
    }
}

@Composable
private fun CardAvatar(name: String) {
    val c = SplittoTheme.colors
    Box(
        Modifier.size(38.dp).clip(CircleShape).background(c.elevated).border(1.dp, c.line, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = name.firstOrNull { !it.isWhitespace() }?.uppercaseChar()?.toString() ?: "?",
            style = SplittoType.meta,
            color = c.txt2,
            fontWeight = FontWeight.Bold
        )
    }
}

private fun startsWithVowel(name: String): Boolean {
    // Leading whitespace is skipped; only the plain letters a, e, i, o and u count, so an accented
    // initial such as "È" returns false.
    val first = name.firstOrNull { !it.isWhitespace() }?.lowercaseChar() ?: return false
    return first == 'a' || first == 'e' || first == 'i' || first == 'o' || first == 'u'
}

private fun swapSentence(
    amount: Long,
    currencyCode: String,
    creditorId: String,
    creditorName: String,
    toMemberId: String,
    allEdges: List<SettlementEdge>,
    debtorId: String,
    name: (String) -> String,
): String {
    val leg = money(amount, currencyCode)
    // A null result means there is no third party to name, so the swap is described as evening out
    // directly against what the creditor was owed; otherwise the amount is said to be redirected
    // from that named member.
    val elsewhere = elsewhereName(debtorId, toMemberId, creditorId, allEdges, name)
    return if (elsewhere == null) {
        "Con $creditorName siete pari: compensaste $leg di quello che da lui volevi per pareggiare ciò che gli dovevi."
    } else {
        "Con $creditorName siete pari: gli hai girato ${money(amount, currencyCode)} di quello che da $elsewhere volevi per pareggiare ciò che $creditorName ti doveva."
    }
}
