package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.ExplanationComponent
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.ui.screens.contactInitials
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.archiveAmber
import com.velvoza.app.ui.util.money

/**
 * The when has no else branch, so adding a new component kind will not compile until it is handled
 * here.
 */
private fun amount(c: ExplanationComponent): Long = when (c) {
    is ExplanationComponent.Direct -> c.amountMinor
    is ExplanationComponent.Chain -> c.amountMinor
    is ExplanationComponent.Swap -> c.amountMinor
}

/** Id del creditore di una parte: il destinatario (Direct), il secondo membro del percorso (Chain) o il creditore dell'incrocio (Swap). */
private fun creditorOf(c: ExplanationComponent, to: String): String = when (c) {
    is ExplanationComponent.Direct -> to
    is ExplanationComponent.Chain -> c.path[1]
    is ExplanationComponent.Swap -> c.creditorMemberId
}

/** Come [creditorOf], ma per Direct restituisce chi paga. */
private fun creditAnchorOf(c: ExplanationComponent, payer: String): String = when (c) {
    is ExplanationComponent.Direct -> payer
    is ExplanationComponent.Chain -> c.path[1]
    is ExplanationComponent.Swap -> c.creditorMemberId
}

/**
 * Frase che spiega un incrocio di debiti: "lui paga il creditore al posto tuo, e tu paghi … al posto suo".
 * Elenca, in ordine di nome, gli altri membri (escluso chi paga) che devono al creditore.
 */
private fun swapSentence(
    amountMinor: Long,
    currencyCode: String,
    creditorId: String,
    creditorName: String,
    toId: String,
    allEdges: List<SettlementEdge>,
    payer: String,
    name: (String) -> String,
): String {
    val toName = name(toId)
    // Other members who owe the same creditor, excluding the payer. distinct() names a member with
    // several edges only once, and the list is sorted by display name so the sentence reads the
    // same each time.
    val neighbors = allEdges
        .filter { it.toMemberId == creditorId && it.fromMemberId != payer }
        .map { it.fromMemberId }
        .distinct()
        .sortedBy { name(it) }
        .map { name(it) }
    // One neighbour gets a singular sentence that names them. None gets a generic "someone else"
    // sentence. Several are joined with " e " in the first clause and " o " in the last.
    return when {
        neighbors.size == 1 ->
            "Qui si incrociano due debiti: tu dovevi ${money(amountMinor, currencyCode)} a $creditorName, " +
                "${neighbors[0]} lo deve a $toName. Quindi lui paga $creditorName al posto tuo, e tu paghi $toName " +
                "al posto suo: così si evita un pagamento in più, ovvero ${neighbors[0]} verso $toName."
        neighbors.isEmpty() ->
            "Qui si incrociano due debiti: tu dovevi ${money(amountMinor, currencyCode)} a $creditorName, " +
                "qualcun altro lo deve a $toName. Quindi paga $creditorName al posto tuo, e tu paghi $toName " +
                "al posto suo: così si evita un pagamento in più."
        else ->
            "Qui si incrociano due debiti: tu dovevi ${money(amountMinor, currencyCode)} a $creditorName, " +
                "${neighbors.joinToString(" e ")} li dovevano a $toName. Quindi loro pagano $creditorName al posto tuo, " +
                "e tu paghi $toName al posto loro: così si evita un pagamento in più, ovvero " +
                "${neighbors.joinToString(" o ")} verso $toName."
    }
}

@Composable
private fun AmountChip(text: String, green: Boolean) {
    // The chip background uses the same colour as the text at 15% alpha.
    val c = if (green) SplittoTheme.colors.green else archiveAmber
    Box(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(c.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) { Text(text, color = c, style = SplittoType.chipSmall) }
}

@Composable
private fun CardAvatar(name: String) {
    BlobAvatar(name, contactInitials(name), 28.dp)
}

/**
 * Leading whitespace is ignored, and a blank or empty name gives false. The character is
 * uppercased first, so "  è…" matches "È".
 */
private fun startsWithVowel(name: String): Boolean =
    name.trim().firstOrNull()?.uppercaseChar()?.let { it in "AEIOUÀÈÉÌÒÙ" } == true
