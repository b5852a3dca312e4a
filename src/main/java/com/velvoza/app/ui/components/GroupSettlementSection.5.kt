/*
 * Shows a sheet explaining why one member owes another a given settlement amount. It filters all
 * settlement edges to the payer's and gets per-edge explanations from explainEdgesForPayer. It
 * then builds an Italian summary of the payer's total and a per-recipient breakdown. It adds a
 * caption when gross pairwise debts outnumber the settlement edges.
 */
package com.velvoza.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.aggregateByCreditor
import com.velvoza.app.data.explainEdgesForPayer
import com.velvoza.app.data.rawPairwiseDebts
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.util.money

@Composable
private fun ExplanationPanelSheet(
    edge: SettlementEdge,
    currencyCode: String,
    transactions: List<GroupTransaction>,
    memberIds: List<String>,
    allEdges: List<SettlementEdge>,
    myMemberId: String,
    memberName: (String) -> String,
    onDismiss: () -> Unit,
    onRegister: (() -> Unit)?,
) {
    val colors = SplittoTheme.colors
    val payer = edge.fromMemberId
    val receiver = edge.toMemberId
    val edgesForPayer = allEdges.filter { it.fromMemberId == payer }
    // Cached on allEdges rather than edgesForPayer, which is recomputed on every pass but derives
    // wholly from allEdges and edge.
    val explanations = remember(transactions, allEdges, edge) {
        explainEdgesForPayer(transactions, memberIds, edgesForPayer)
    }
    // Gross pairwise debts before netting, compared with the number of settlement edges.
    val rawDebts = remember(transactions) { transactions.rawPairwiseDebts() }
    // If this edge has no explanation, the sheet asks to be dismissed and emits nothing in this
    // composition.
    val explanation = explanations[edge] ?: run { onDismiss(); return }
    val creditorGroups = explanation.aggregateByCreditor()
    // Sums every edge the payer sends, not just the tapped one: edges of 3000 and 1250 minor units
    // give 4250.
    val totalOwed = edgesForPayer.sumOf { it.amountMinor }
    // Breakdown of what the payer sends, largest amount first, ties ordered by recipient name.
    val ordered = edgesForPayer.sortedWith(
        compareByDescending<SettlementEdge> { it.amountMinor }.thenBy { memberName(it.toMemberId) },
    )
    // With those edges the breakdown lists the 3000 payment first, then the 1250 one, joined by "
    // + ".
    val paymentBreakdown =
        ordered.joinToString(" + ") { "${money(it.amountMinor, currencyCode)} a ${memberName(it.toMemberId)}" }
    val summaryText = "Ognuno paga il suo totale e incassa il suo totale, al centesimo. " +
        "L'app accorcia solo i giri. Tu devi ${money(totalOwed, currencyCode)}: " +
        "$paymentBreakdown."
    val rawCount = rawDebts.size
    val edgeCount = allEdges.size
    // True when netting removed some of the gross debts.
    val showsSimplification = rawCount > edgeCount
    SplittoSheet(
        onDismiss = onDismiss,
        title = "Perché paghi ${memberName(receiver)} ${money(edge.amountMinor, currencyCode)}?",
        primaryAction = if (onRegister != null) {
            {
                SplittoPrimaryButton(
                    label = "Registra il pagamento",
                    onClick = onRegister,
                    modifier = Modifier.weight(1f),
                    icon = null,
                )
            }
        } else {
            null
        },
    ) {
        Text(
            summaryText,
            style = SplittoTheme.typography.body.copy(color = colors.textPrimary),
        )
        if (showsSimplification) {
            Text(
                "Finora ${rawCount} debiti, ora bastano $edgeCount. L'app ha trovato il modo per non muoverti i soldi due volte dove non serve.",
                style = SplittoTheme.typography.caption.copy(color = colors.textTertiary),
            )
        }
    }

}
