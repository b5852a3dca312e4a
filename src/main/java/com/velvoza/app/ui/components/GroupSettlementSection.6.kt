package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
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
import com.velvoza.app.data.CreditorGroup
import com.velvoza.app.data.EdgeExplanation
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money

/** Colonna contenuto del foglio: riquadro verde con il messaggio trasparenza
 *  (+ riga "senza/con ottimizzazione" se richiesta), l'elenco
 *  "I tuoi debiti, uno per uno" e la riga del totale. */
@Composable
private fun ExplanationPanelSheetContent(
    colors: SplittoColors,
    trasparenza: String,
    mostraSenzaCon: Boolean,
    senzaRaw: Int,
    senzaOpt: Int,
    currency: String,
    explanation: EdgeExplanation,
    originalLookup: Map<Pair<String, String>, Long>,
    participantId: String,
    settlementEdge: SettlementEdge,
    spese: List<Expense>,
    etichette: Map<Expense, String>,
    gruppi: List<CreditorGroup>,
    participants: List<Participant>,
    toMemberId: String,
    nome: (String) -> String,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Clip comes before background so the tint fills only the rounded shape; the border reuses
        // the same 16dp shape to line up with it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.green.copy(alpha = 0.10f))
                .border(1.dp, colors.green.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
                .padding(14.dp),
        ) {
            Text(trasparenza, style = SplittoType.meta, color = colors.txt)
            // The with/without-optimisation line appears only when requested.
            if (mostraSenzaCon) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "Senza scorciatoie i pagamenti tra i membri sarebbero $senzaRaw: " +
                        "con l'ottimizzazione di Velvoza diventano $senzaOpt.",
                    style = SplittoType.meta,
                    color = colors.txt2,
                )
            }
        }

        Spacer(Modifier.height(18.dp))
        Text("I tuoi debiti, uno per uno", style = SplittoType.labelUpper, color = colors.txt3)
        Spacer(Modifier.height(8.dp))
        gruppi.forEach { gruppo ->
            val componentiGruppo = explanation.components.filter {
                // A component is shown only under the group whose creditor matches creditorOf for
                // it; a component matching no group appears in no card.
                creditorOf(it, toMemberId) == gruppo.creditorMemberId
            }
            // The original amount is looked up by the (participantId, creditor) pair; with no
            // entry it falls back to the group's amount, so that card shows no difference between
            // original and settled.
            CreditorCard(
                currency,
                gruppo.creditorMemberId,
                nome(gruppo.creditorMemberId),
                componentiGruppo,
                gruppo.amountMinor,
                originalLookup[participantId to gruppo.creditorMemberId] ?: gruppo.amountMinor,
                settlementEdge,
                spese,
                etichette,
                participants,
                nome(toMemberId),
                nome,
            )
            Spacer(Modifier.height(10.dp))
        }

        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the label take the leftover width, pushing amount and icon to the
            // right end.
            Text(
                "Totale verso ${nome(toMemberId)}",
                style = SplittoType.cardName,
                color = colors.txt,
                modifier = Modifier.weight(1f),
            )
            // The total is the settlement edge's own amount, not a sum of the group amounts shown
            // above.
            Text(
                money(settlementEdge.amountMinor, currency),
                style = SplittoType.cardAmount,
                color = colors.txt,
            )
            Spacer(Modifier.width(8.dp))
            // Decorative only, so it has no content description.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = colors.green,
                modifier = Modifier.size(18.dp),
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}
