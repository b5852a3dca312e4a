package com.velvoza.app.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.negativeCoral
import com.velvoza.app.ui.theme.positiveGreen
import com.velvoza.app.ui.theme.textSecondary

/**
 * Zero counts as credit here, while balanceDirectionLabel and balanceBrush give zero its own case.
 */
@Composable
fun balanceTotalLabel(netMinor: Long): String =
    stringResource(
        if (netMinor >= 0) R.string.balance_total_credit else R.string.balance_total_debit,
    )

/**
 * The default evenLabel is resolved on every call, even when netMinor is nonzero and the label
 * goes unused.
 */
@Composable
fun balanceDirectionLabel(
    netMinor: Long,
    evenLabel: String = stringResource(R.string.balance_settled_self),
): String =
    when {
        netMinor > 0 -> stringResource(R.string.balance_owed)
        netMinor < 0 -> stringResource(R.string.balance_owe)
        else -> evenLabel
    }

// Hero balance-card gradients: the saturated accent brushes the hero cards use on the dark theme.
// A settled (0) balance gets no brush at all (see balanceBrush).
private val GreenBalanceGradient = Brush.linearGradient(listOf(Color(0xFF2DB053), Color(0xFF5FE389)))
/**
 * Top-level brushes are built once and shared by every caller and recomposition.
 */
private val CoralBalanceGradient = Brush.linearGradient(listOf(Color(0xFFF2724E), Color(0xFFFFA890)))
private val AmberBalanceGradient = Brush.linearGradient(listOf(Color(0xFFF5C542), Color(0xFFFFDD7A)))

/**
 * Card-background colours follow luminance so the dark theme keeps its saturated hero gradients
 * and the light theme swaps to the flat accent tones. Calls must happen inside
 * {@link com.velvoza.app.ui.theme.SplittoTheme}.
 */
@Composable
private fun onLightTheme(): Boolean = SplittoTheme.colors.bg.luminance() > 0.5f

/**
 * The light theme gets a flat SolidColor of the theme accent, and the dark theme gets the shared
 * gradient instance.
 */
@Composable
fun greenBalanceBrush(): Brush =
    if (onLightTheme()) SolidColor(SplittoTheme.colors.green) else GreenBalanceGradient

@Composable
fun coralBalanceBrush(): Brush =
    if (onLightTheme()) SolidColor(SplittoTheme.colors.coral) else CoralBalanceGradient

@Composable
fun amberBalanceBrush(): Brush =
    if (onLightTheme()) SolidColor(SplittoTheme.colors.amber) else AmberBalanceGradient

// Horizontal fill brushes for the hero balance bars.
private val GreenBarBrush = Brush.horizontalGradient(listOf(Color(0xFF5FE389), Color(0xFF2DB053)))
private val CoralBarBrush = Brush.horizontalGradient(listOf(Color(0xFFF2724E), Color(0xFFFFA890)))

/**
 * Every read returns the same instance, so the brush is never rebuilt.
 */
val greenBarBrush: Brush
    get() = GreenBarBrush

val coralBarBrush: Brush
    get() = CoralBarBrush

/**
 * The hero-card brush for a balance (positive → green, negative → coral) or null for a settled
 * balance, which keeps the flat neutral card. Call inside {@link com.velvoza.app.ui.theme.SplittoTheme}.
 */
@Composable
fun balanceBrush(netMinor: Long): Brush? =
    when {
        // Null for zero, so callers must draw the neutral card themselves.
        netMinor > 0 -> greenBalanceBrush()
        netMinor < 0 -> coralBalanceBrush()
        else -> null
    }

/**
 * Signed money: `+ ` for positive, `− ` for negative and no sign for a settled amount,
 * followed by the formatted magnitude.
 */
fun signedMoney(amountMinor: Int, currencyCode: String = CurrencyController.current): String =
    (if (amountMinor > 0) "+ " else if (amountMinor < 0) "− " else "") + money(amountMinor, currencyCode)

/** Positive → green, negative → coral, zero → neutral. */
fun netColor(amountMinor: Int): Color =
    when {
        // This uses the same sign test as signedMoney's prefix, so zero gets neither a sign nor an
        // accent colour.
        amountMinor > 0 -> positiveGreen
        amountMinor < 0 -> negativeCoral
        else -> textSecondary
    }

/**
 * The money formatter: symbol first, then the amount.
 *
 * Symbols ending in a letter (zł, Kč, kr …) get ONE space before the digits; other symbols
 * (€, $) go flush against them.
 */
fun money(amountMinor: Long, currencyCode: String = CurrencyController.current): String {
    val symbol = currencySymbol(currencyCode)
    // The isNotEmpty check keeps last() from throwing on an empty symbol. For example, "zł"
    // becomes "zł " before the digits, while "€" stays flush.
    val spaced = if (symbol.isNotEmpty() && symbol.last().isLetter()) "$symbol " else symbol
    return "$spaced${formatAmountMinor(amountMinor, currencyCode)}"
}

/** Int convenience overload. Same symbol rules. */
fun money(amountMinor: Int, currencyCode: String = CurrencyController.current): String =
    money(amountMinor.toLong(), currencyCode)
