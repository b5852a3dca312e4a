package com.velvoza.app.ui.util

import android.icu.text.NumberFormat
import android.icu.util.Currency
import androidx.appcompat.app.AppCompatDelegate
import java.math.BigDecimal
import java.util.Locale

/** The currencies offered in the picker (ISO 4217 codes), each with a native sample locale. */
val SUPPORTED_CURRENCIES: List<CurrencyInfo> = listOf(
    CurrencyInfo("USD", Locale.forLanguageTag("en-US")),
    CurrencyInfo("EUR", Locale.forLanguageTag("it-IT")),
    CurrencyInfo("JPY", Locale.forLanguageTag("ja-JP")),
    CurrencyInfo("GBP", Locale.forLanguageTag("en-GB")),
    CurrencyInfo("CNY", Locale.forLanguageTag("zh-CN")),
    CurrencyInfo("AUD", Locale.forLanguageTag("en-AU")),
    CurrencyInfo("CAD", Locale.forLanguageTag("en-CA")),
    CurrencyInfo("CHF", Locale.forLanguageTag("de-CH")),
    CurrencyInfo("HKD", Locale.forLanguageTag("zh-HK")),
    CurrencyInfo("SGD", Locale.forLanguageTag("en-SG")),
    CurrencyInfo("SEK", Locale.forLanguageTag("sv-SE")),
    CurrencyInfo("KRW", Locale.forLanguageTag("ko-KR")),
    CurrencyInfo("NOK", Locale.forLanguageTag("nb-NO")),
    CurrencyInfo("NZD", Locale.forLanguageTag("en-NZ")),
    CurrencyInfo("INR", Locale.forLanguageTag("en-IN")),
    CurrencyInfo("MXN", Locale.forLanguageTag("es-MX")),
    CurrencyInfo("BRL", Locale.forLanguageTag("pt-BR")),
    CurrencyInfo("ZAR", Locale.forLanguageTag("en-ZA")),
    CurrencyInfo("RUB", Locale.forLanguageTag("ru-RU")),
    CurrencyInfo("TRY", Locale.forLanguageTag("tr-TR")),
)

/**
 * The per-app locale used for [currencyDisplayName], falling back to the system default when
 * no per-app locale is set.
 */
private fun inAppLocale(): Locale =
    AppCompatDelegate.getApplicationLocales().get(0) ?: Locale.getDefault()

/** True if [code] is one of the supported currencies. */
fun isSupportedCurrency(code: String): Boolean = SUPPORTED_CURRENCIES.any { it.code == code }

/**
 * The locale to format amounts of [code] with: the code's native sample locale when [code] is
 * a supported currency, else [Locale.US].
 */
fun currencyLocale(code: String): Locale =
    SUPPORTED_CURRENCIES.firstOrNull { it.code == code }?.sampleLocale ?: Locale.US

/**
 * The ISO 4217 number of minor-unit digits for [code] (e.g. EUR→2, JPY→0), from ICU's
 * `Currency`. Unknown codes fall back to 2.
 */
fun currencyFractionDigits(code: String): Int =
    (runCatching { Currency.getInstance(code).defaultFractionDigits }.getOrDefault(2)).coerceAtLeast(0)

/** The localized display name for [code], falling back to the code itself. */
fun currencyDisplayName(code: String): String = runCatching {
    // Names follow the app's chosen language, not the device language, when the two differ.
    val locale = inAppLocale()
    // Capitalize the first letter only, leaving the rest unchanged.
    val raw = Currency.getInstance(code).getDisplayName(locale)
    // Only a lowercase first character is changed. Locale-aware titlecase keeps language rules,
    // such as Turkish dotted i, intact.
    if (raw.isEmpty()) raw else raw[0].let { if (it.isLowerCase()) it.titlecase(locale) else it.toString() } + raw.substring(1)
}.getOrDefault(code)

/** A formatted sample amount in [info]'s native format, or the bare code on failure. */
fun currencyNativeExample(info: CurrencyInfo, amountMinor: Long = 12_345_678L): String = runCatching {
    // An invalid code throws here, so the bare code is returned instead.
    val currency = Currency.getInstance(info.code)
    // 12_345_678 minor units with 2 digits gives 123456.78. With JPY's 0 digits it gives 12345678.
    val major = BigDecimal.valueOf(amountMinor, currencyFractionDigits(info.code))
    // Setting the currency explicitly makes the symbol match info.code even if the locale's
    // default currency differs.
    NumberFormat.getCurrencyInstance(info.sampleLocale).apply { this.currency = currency }.format(major)
}.getOrDefault(info.code)
