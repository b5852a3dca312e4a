/*
 * Draws a balance summary card from a credit total and a debit total in minor units. It shows a
 * label and a large amount for their difference, a bar for the two totals, and a row with a legend
 * for each total. The sign of the difference picks the green or coral colour. A non-null brush
 * from balanceBrush replaces that solid colour. Transparent mode drops the card surface and adds a
 * text shadow to the label and the amount.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.balanceBrush
import com.velvoza.app.ui.util.balanceTotalLabel
import com.velvoza.app.ui.util.coralBalanceBrush
import com.velvoza.app.ui.util.greenBalanceBrush
import com.velvoza.app.ui.util.money
import kotlin.math.abs

/**
 * Takes both totals in minor units and passes them raw to money and BalanceBar; only the label and
 * the hero amount use their difference.
 */
@Composable
fun BalanceCard(
    creditsMinor: Long,
    debitsMinor: Long,
    modifier: Modifier = Modifier,
    transparent: Boolean = false,
) {
    val colors = SplittoTheme.colors
    // For example, 5000 credits and 7250 debits give diff -2250, which picks coral and shows
    // money(2250) as the hero amount.
    val diff = creditsMinor - debitsMinor
    // A zero difference counts as non-negative, so it is shown in green.
    val amountColor = if (diff >= 0) colors.green else colors.coral
    // When this brush is non-null, the text colour below is set to Unspecified so the brush
    // decides the fill.
    val amountBrush = balanceBrush(diff)
    val textShadow = Shadow(
        color = Color.Black.copy(alpha = 0.45f),
        offset = Offset(0f, 2f),
        blurRadius = 14f,
    )
    val shape = SplittoShapes.balanceCard
    // Both branches end with the same 18dp padding, so the content sits in the same place in
    // either mode.
    val shellModifier = if (transparent) {
        modifier.padding(18.dp)
    } else {
        // The shadow is drawn before the clip and with clip = false, so the clip does not cut it
        // away.
        modifier
            .shadow(4.dp, shape, clip = false)
            .clip(shape)
            .background(colors.cardElevated)
            .border(1.dp, colors.lineSheet, shape)
            .padding(18.dp)
    }
    // The text shadow is added only in transparent mode, where the card draws no background of its
    // own.
    val legendStyle = if (transparent) {
        SplittoType.balanceLegend.copy(shadow = textShadow)
    } else {
        SplittoType.balanceLegend
    }
    val heroStyle = if (transparent) {
        SplittoType.heroAmount.copy(shadow = textShadow)
    } else {
        SplittoType.heroAmount
    }

    Column(
        modifier = shellModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            balanceTotalLabel(diff),
            color = if (amountBrush != null) Color.Unspecified else amountColor,
            style = if (amountBrush != null) legendStyle.copy(brush = amountBrush) else legendStyle,
        )
        // Hero amount shrinks between 20sp and 33sp to fit the available width.
        AutoSizeText(
            money(abs(diff)),
            Modifier.fillMaxWidth(),
            if (amountBrush != null) heroStyle.copy(brush = amountBrush) else heroStyle,
            if (amountBrush != null) Color.Unspecified else amountColor,
            20.sp, 33.sp,
        )
        Spacer(Modifier.height(13.dp))
        // The bar gets both raw totals rather than diff.
        BalanceBar(creditsMinor, debitsMinor, Modifier.fillMaxWidth())
        Spacer(Modifier.height(7.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The two legends use fixed green and coral brushes whatever the sign of diff, on the
            // plain legend style without the transparent-mode shadow.
            Text(
                stringResource(R.string.balance_legend_credit, money(creditsMinor)),
                style = SplittoType.balanceLegend.copy(brush = greenBalanceBrush()),
            )
            Text(
                stringResource(R.string.balance_legend_debit, money(debitsMinor)),
                style = SplittoType.balanceLegend.copy(brush = coralBalanceBrush()),
            )
        }
    }
}
