package com.velvoza.app.ui.util

import android.icu.text.DecimalFormat
import android.icu.text.DecimalFormatSymbols
import android.icu.text.NumberFormat
import android.icu.util.Currency
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import java.util.HashSet
import java.util.Locale

// Amounts are held in the currency's minor units; the number of fraction
// digits comes from the currency. These helpers centralise parse/format so the
// user sees the proper thousands separator for the currency's locale
// (e.g. "1.234,56" in DE instead of raw digits).
//
// Both the plain and signed formatters annotate output with the currency
// symbol (e.g. "1.234,56 €" / "+12,50 €") so the unit is unambiguous.

private val CURRENCY_SYMBOL_OVERRIDES = mapOf(
    "USD" to "$",
    "EUR" to "€",
    "JPY" to "¥",
    "GBP" to "£",
    "CNY" to "¥",
    "AUD" to "$",
    "CAD" to "$",
    "CHF" to "CHF",
    "HKD" to "HK$",
    "SGD" to "S$",
    "SEK" to "kr",
    "KRW" to "₩",
    "NOK" to "kr",
    "NZD" to "$",
    "INR" to "₹",
    "MXN" to "$",
    "BRL" to "R$",
    "ZAR" to "R",
    "RUB" to "₽",
    "TRY" to "₺"
)

/**
 * The locale the user chose for in-app language via `AppCompatDelegate`,
 * or the system default if none is set.
 */
private fun appLocale(): Locale =
    AppCompatDelegate.getApplicationLocales()[0] ?: Locale.getDefault()

fun formatAmountMinor(amountMinor: Long, currencyCode: String): String {
    val decimals = currencyFractionDigits(currencyCode)
    val fmt = NumberFormat.getInstance(currencyLocale(currencyCode)).apply {
        minimumFractionDigits = decimals
        maximumFractionDigits = decimals
    }
    // The sign is dropped here; formatSignedMinor adds it back, and formatPlainMinor shows
    // negatives without one.
    val abs = kotlin.math.abs(amountMinor)
    // The unscaled value takes the currency's scale exactly, so 123456 with 2 decimals becomes
    // 1234.56 with no floating-point rounding.
    val bd = java.math.BigDecimal.valueOf(abs, decimals)
    return fmt.format(bd)
}

// Sign-aware variant: positive values get "+", negative get "-", zero has no sign.
fun formatSignedMinor(amountMinor: Int, currencyCode: String): String {
    val sign = when {
        amountMinor > 0 -> "+"
        amountMinor < 0 -> "-"
        else -> ""
    }
    // The symbol always follows the number after a space, whatever the locale's usual placement.
    return "$sign${formatAmountMinor(amountMinor.toLong(), currencyCode)} ${currencySymbol(currencyCode)}"
}

// Plain (no-sign) variant.
fun formatPlainMinor(amountMinor: Int, currencyCode: String): String =
    "${formatAmountMinor(amountMinor.toLong(), currencyCode)} ${currencySymbol(currencyCode)}"

fun parseAmountToMinor(input: String, currencyCode: String): Int? {
    val trimmed = input.trim()
    // A leading minus rejects the whole input; any other non-digit, non-separator character is
    // silently filtered out.
    if (trimmed.startsWith("-")) return null

    val decimals = currencyFractionDigits(currencyCode)
    val filtered = buildString {
        trimmed.forEach { ch ->
            if (ch.isDigit() || ch == '.' || ch == ',') append(ch)
        }
    }
    if (filtered.isEmpty()) return null

    // Either . or , may be the thousands separator OR the decimal separator:
    //  - Both present: rightmost is the decimal separator, other is grouping.
    //  - One separator present: if count == 1 AND its trailing fragment fits the
    //    expected currency-decimals (at most `decimals` digits after it), treat as
    //    decimal; otherwise drop all of that character (grouping). Lets "12.345"
    //    in EUR resolve to grouping (3 trailing digits > 2 decimals).
    val hasDot = '.' in filtered
    val hasComma = ',' in filtered
    val separated = if (hasDot && hasComma) {
        // "1.234,56" and "1,234.56" both become 1234.56.
        val decimalSep = if (filtered.lastIndexOf('.') > filtered.lastIndexOf(',')) '.' else ','
        val groupingSep = if (decimalSep == '.') ',' else '.'
        filtered
            .replace(groupingSep.toString(), "")
            .replace(decimalSep, '.')
    } else if (hasDot || hasComma) {
        val sep = if (hasDot) '.' else ','
        val count = filtered.count { it == sep }
        val afterSep = filtered.substringAfterLast(sep)
        // Zero-decimal currencies never take a decimal mark, so "1,000" in a 0-decimal currency
        // parses as 1000.
        val looksLikeDecimal = count == 1 && decimals > 0 && afterSep.length <= decimals
        if (looksLikeDecimal) filtered.replace(sep, '.') else filtered.replace(sep.toString(), "")
    } else {
        filtered
    }

    // Lets a half-typed "12." parse as 12; input of only separators ends empty and returns null.
    val normalized = separated.trimEnd('.')
    if (normalized.isEmpty()) return null

    val bd = normalized.toBigDecimalOrNull() ?: return null
    if (bd.signum() < 0) return null

    // Extra fraction digits round half-up: "1,000.005" with 2 decimals gives 100000.5, then
    // 100001. Values beyond Int range make intValueExact throw, which becomes null.
    return runCatching {
        bd.movePointRight(decimals)
            .setScale(0, java.math.RoundingMode.HALF_UP)
            .intValueExact()
    }.getOrNull()
}

fun formatAmountForEditing(amountMinor: Long, currencyCode: String): String {
    val decimals = currencyFractionDigits(currencyCode)
    val fmt = NumberFormat.getInstance(currencyLocale(currencyCode)).apply {
        minimumFractionDigits = decimals
        maximumFractionDigits = decimals
        // Grouping is off so the result contains at most one separator, the form
        // isAmountInputValid accepts.
        isGroupingUsed = false
    }
    val abs = kotlin.math.abs(amountMinor)
    val bd = java.math.BigDecimal.valueOf(abs, decimals)
    return fmt.format(bd)
}

fun formatAmountForEditing(amountMinor: Int, currencyCode: String): String =
    formatAmountForEditing(amountMinor.toLong(), currencyCode)

fun isAmountInputValid(input: String, currencyCode: String): Boolean {
    // Empty counts as valid so the field can be cleared.
    if (input.isEmpty()) return true
    val decimals = currencyFractionDigits(currencyCode)
    val regex = if (decimals <= 0) {
        Regex("^[0-9]*$")
    } else {
        // Allows a trailing mark with no digits yet ("12,"), so a decimal can be typed one
        // character at a time.
        Regex("^[0-9]*[,.]?[0-9]{0,$decimals}$")
    }
    return regex.matches(input)
}

fun amountKeyboardType(currencyCode: String): KeyboardType =
    if (currencyFractionDigits(currencyCode) <= 0) KeyboardType.Number else KeyboardType.Decimal

/**
 * Renders the amount input with locale-aware thousands separators so a user
 * typing "1234,56" sees "1.234,56" live (de_DE) or "1,234.56" (en_US). The
 * underlying text stays the raw, separator-free string — only the display is
 * transformed, so validation (which accepts a single `,` or `.` decimal mark)
 * and parsing are unaffected.
 */
fun amountThousandsTransformation(currencyCode: String): VisualTransformation =
    VisualTransformation { original ->
        val locale = currencyLocale(currencyCode)
        // If the instance is not a DecimalFormat, grouping defaults to on with groups of 3.
        val fmt = NumberFormat.getInstance(locale) as? DecimalFormat
        val symbols = fmt?.decimalFormatSymbols ?: DecimalFormatSymbols.getInstance(locale)
        val groupingSep = symbols.groupingSeparator
        val decimalSep = symbols.decimalSeparator
        val grouping = fmt?.isGroupingUsed ?: true
        val primary = (fmt?.groupingSize ?: 3).takeIf { it > 0 } ?: 3
        val secondary = fmt?.secondaryGroupingSize ?: 0

        val raw = original.text
        // Split on the first decimal mark we find (either locale separator); the
        // fractional part is appended verbatim — it is a short digit run.
        val sepIdx = raw.indexOfFirst { it == '.' || it == ',' }
        val intPart = if (sepIdx >= 0) raw.substring(0, sepIdx) else raw
        // The locale's decimal mark is shown whichever of '.' or ',' was typed; the raw text keeps
        // the typed one.
        val decPart = if (sepIdx >= 0) decimalSep + raw.substring(sepIdx + 1) else ""
        val grouped = if (grouping) groupIntegerDigits(intPart, groupingSep, primary, secondary) else intPart
        val transformed = grouped + decPart

        // origToTransf[k] = offset in `transformed` just after the k-th digit of
        // the integer part. Only separators INSERTED inside the integer part can
        // shift a digit position; the fraction is copied verbatim after it, so it
        // adds a constant offset and only needs clamping into range.
        val intLen = intPart.length
        // Count of separators inserted into the integer part, e.g. "1234,5" shows as "1.234,5" in
        // de_DE, so 1; raw offset 5 maps to 6.
        val addedBeforeCursor = grouped.length - intLen
        // Index 0 stays 0; for "1.234" the table is [0, 1, 3, 4, 5].
        val origToTransf = IntArray(intLen + 1)
        var digits = 0
        for (i in grouped.indices) {
            if (grouped[i].isDigit()) {
                digits++
                origToTransf[digits] = i + 1
            }
        }
        val transfLen = transformed.length

        TransformedText(
            AnnotatedString(transformed),
            object : OffsetMapping {
                override fun originalToTransformed(offset: Int): Int =
                    if (offset <= intLen) {
                        origToTransf[offset.coerceIn(0, intLen)]
                    } else {
                        (offset + addedBeforeCursor).coerceAtMost(transfLen)
                    }

                override fun transformedToOriginal(offset: Int): Int =
                    if (offset <= grouped.length) {
                        var count = 0
                        for (i in 0 until offset) {
                            if (i >= grouped.length) break
                            if (grouped[i].isDigit()) count++
                        }
                        count
                    } else {
                        (offset - addedBeforeCursor).coerceIn(0, raw.length)
                    }
            },
        )
    }

/**
 * Inserts the group separator into the integer part at locale-defined cut
 * points: first after [primary] digits from the right, then every [secondary]
 * digits (secondary <= 0 → reuse primary, i.e. a flat grouping).
 */
private fun groupIntegerDigits(
    digits: String,
    grouping: Char,
    primary: Int,
    secondary: Int,
): String {
    if (primary <= 0 || digits.length <= primary) return digits
    val step = if (secondary > 0) secondary else primary
    val n = digits.length
    // Mark, from the right, the position (as a count of digits to the right of
    // the cut) where each separator belongs.
    val rightCuts = HashSet<Int>()
    var cut = primary
    // cut < n keeps a separator from appearing before the first digit. "1234567" with primary 3,
    // secondary 2 gives cuts {3, 5} and "12,34,567".
    while (cut < n) { rightCuts.add(cut); cut += step }

    val sb = StringBuilder(n + n / step + 1)
    for (i in 0 until n) {
        if (i > 0 && (n - i) in rightCuts) sb.append(grouping)
        sb.append(digits[i])
    }
    return sb.toString()
}

fun currencySymbol(currencyCode: String): String =
    CURRENCY_SYMBOL_OVERRIDES[currencyCode]
        ?: runCatching {
            // Unknown codes make getInstance throw, and the ISO code itself is shown instead.
            Currency.getInstance(currencyCode).getSymbol(appLocale())
        }.getOrNull() ?: currencyCode
