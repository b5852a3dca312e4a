package com.velvoza.app.ui.util

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.velvoza.app.data.settingsDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val DEFAULT_CURRENCY = "EUR"

private val CURRENCY_KEY = stringPreferencesKey("currency_preference")

/**
 * App-wide controller for the chosen ISO-4217 currency code. Backed by the
 * [CURRENCY_KEY] entry in the shared settingsDataStore.
 *
 * Call [load] inside a coroutine to hydrate the in-memory state from the stored value.
 * Use [apply] to both update the in-memory state immediately and persist asynchronously.
 */
object CurrencyController {
    var current: String by mutableStateOf(DEFAULT_CURRENCY)
        private set

    private var appContext: Context? = null

    suspend fun load(context: Context) {
        // Stores the application context rather than the caller's, since this object outlives any
        // screen.
        appContext = context.applicationContext
        val prefs = appContext!!.settingsDataStore.data.first()
        // A missing stored code, or one that isSupportedCurrency rejects, falls back to
        // DEFAULT_CURRENCY.
        current = prefs[CURRENCY_KEY]?.takeIf { isSupportedCurrency(it) } ?: DEFAULT_CURRENCY
    }

    fun apply(scope: CoroutineScope, code: String) {
        // Unsupported codes and repeats of the current code are ignored, so no write is scheduled.
        if (code == current || !isSupportedCurrency(code)) return
        current = code
        // Until load has run, the change stays in memory only.
        appContext?.let { ctx ->
            scope.launch {
                ctx.settingsDataStore.edit { it[CURRENCY_KEY] = code }
            }
        }
    }
}
