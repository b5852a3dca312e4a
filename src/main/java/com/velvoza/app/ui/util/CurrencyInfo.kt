/*
 * Holds a currency code paired with a sample Locale as an immutable value.
 */
package com.velvoza.app.ui.util

import java.util.Locale

data class CurrencyInfo(
    val code: String,
    val sampleLocale: Locale,
)
