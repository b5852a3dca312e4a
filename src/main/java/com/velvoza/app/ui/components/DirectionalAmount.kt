/*
 * Renders a signed balance in minor currency units as a right-aligned column: a muted check and
 * short settled text when it is zero, otherwise a direction label above the absolute amount, both
 * painted with one gradient brush picked by sign. The label text comes from balanceDirectionLabel,
 * which receives the signed value widened to Long plus a settled-pair string, while money formats
 * the amount.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.abs

import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.balanceDirectionLabel
import com.velvoza.app.ui.util.coralBalanceBrush
import com.velvoza.app.ui.util.greenBalanceBrush
import com.velvoza.app.ui.util.money

// Shows a settled badge for a zero balance; otherwise a direction label and the absolute
// amount, painted with the green brush for positive and the coral brush for negative balances.
@Composable
fun DirectionalAmount(signedOpenMinor: Int, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        when {
            // Only exact zero counts as settled, so a balance of 1 minor unit still takes the else
            // branch.
            signedOpenMinor == 0 -> Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = SplittoTheme.colors.txt3,
                )
                Text(
                    text = stringResource(R.string.balance_settled_short),
                    color = SplittoTheme.colors.txt3,
                    style = SplittoType.meta,
                )
            }

            else -> {
                // Chosen once so the label and the amount share the same brush; for example, 250
                // gives green and -250 gives coral.
                val brush = if (signedOpenMinor > 0) greenBalanceBrush() else coralBalanceBrush()
                Text(
                    text = balanceDirectionLabel(signedOpenMinor.toLong(), stringResource(R.string.balance_settled_pair)),
                    style = SplittoType.directionLabel.copy(brush = brush),
                )
                // abs drops the sign because the label and brush already show direction, so -250
                // passes 250 to money.
                Text(
                    text = money(abs(signedOpenMinor)),
                    style = SplittoType.cardAmount.copy(brush = brush),
                )
            }
        }
    }
}
