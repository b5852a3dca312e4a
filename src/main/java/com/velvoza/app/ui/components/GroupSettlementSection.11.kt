/*
 * Renders one debtor card in the credits panel as a Compose column. The header shows an avatar and
 * a title with the card total. Each explanation component then gets an amount chip and an Italian
 * sentence chosen by its subtype. A divider follows, and below it a line that joins the component
 * amounts with " + " and ends with cardTotal. The card only displays cardTotal as passed in and
 * never computes it from the components.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.ExplanationComponent
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money

// ---- Card debitore (la persona che deve i soldi) ----

/**
 * Card di un debitore nel pannello crediti: un titolo con l'importo totale,
 * un chip e un testo esplicativo per ciascun componente, e in fondo la somma
 * dei componenti che torna al totale.
 */
@Composable
internal fun CreditDebtorCard(
    anchorName: String,
    payerName: String,
    components: List<ExplanationComponent>,
    cardTotal: Long,
    currencyCode: String,
    isDirectAnchor: Boolean
) {
    val colors = SplittoTheme.colors
    // The direct-anchor flag decides whose name leads the card. With it, payerName is credited
    // with the whole cardTotal. Without it, anchorName is named instead, and the avatar below
    // follows the same choice.
    val title = if (isDirectAnchor) {
        "$payerName ti doveva direttamente ${money(cardTotal, currencyCode)}"
    } else {
        "$anchorName ti doveva ${money(cardTotal, currencyCode)}"
    }
    // Modifier order matters here. The shadow uses clip = false so it is drawn outside the rounded
    // bounds. The clip comes before background so the fill takes the 16.dp corners. Padding comes
    // last, so it insets only the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 4.dp, shape = RoundedCornerShape(16.dp), clip = false)
            .clip(RoundedCornerShape(16.dp))
            .background(colors.cardElevated)
            .border(1.dp, colors.lineSheet, RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            CardAvatar(name = if (isDirectAnchor) payerName else anchorName)
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = title,
                color = colors.txt,
                style = SplittoType.cardName
            )
        }
        for (component in components) {
            // This when is used as a value and has no else branch, so ExplanationComponent must
            // have exactly these subtypes for it to compile. A new subtype would need its own
            // sentence here. Only the Swap text formats amountMinor; the others use names only.
            val explanation = when (component) {
                is ExplanationComponent.Direct ->
                    "Da spese in cui hai pagato tu: te li versa $payerName direttamente."
                is ExplanationComponent.Chain ->
                    "$anchorName li doveva a $payerName, e $payerName li doveva a te: " +
                        "così te li versa $payerName, un passaggio in meno."
                is ExplanationComponent.Swap ->
                    "Qui si incrociano due debiti: $anchorName doveva " +
                        "${money(component.amountMinor, currencyCode)} a te, " +
                        "e $payerName li doveva a $anchorName. Quindi $payerName " +
                        "versa a te al posto di $anchorName, e $anchorName paga " +
                        "$payerName al posto suo: così si evita un pagamento in più."
            }
            Spacer(modifier = Modifier.height(10.dp))
            // The chip shows amount() rather than amountMinor and is always marked positive,
            // because every component is money owed to the user.
            AmountChip(text = money(component.amount(), currencyCode), positive = true)
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = explanation,
                color = colors.txt2,
                style = SplittoType.meta
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colors.line)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // With an empty components list, the loop draws no chips and sumLine is empty. The final
        // line then reads " = <total> ✓".
        val sumLine = components.joinToString(" + ") { money(it.amount(), currencyCode) }
        Text(
            text = "$sumLine = ${money(cardTotal, currencyCode)} ✓",
            color = colors.txt3,
            style = SplittoType.meta
        )
    }
}
