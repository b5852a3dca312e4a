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

private val DATE_FORMAT_KEY = stringPreferencesKey("date_format_preference")

/**
 * App-wide controller for the chosen [DateFormatOption]. Backed by the
 * [DATE_FORMAT_KEY] entry in the shared settingsDataStore.
 *
 * Call [load] inside a coroutine to hydrate the in-memory state from the stored value.
 * Use [apply] to both update the in-memory state immediately and persist asynchronously.
 */
object DateFormatController {
    var current: DateFormatOption by mutableStateOf(DateFormatOption.SYSTEM)
        private set

    private var appContext: Context? = null

    suspend fun load(context: Context) {
        // Keeps the application context so this singleton holds no screen's context.
        appContext = context.applicationContext
        val prefs = appContext!!.settingsDataStore.data.first()
        current = DateFormatOption.fromStored(prefs[DATE_FORMAT_KEY])
    }

    fun apply(scope: CoroutineScope, option: DateFormatOption) {
        // Reselecting the current option skips the DataStore write.
        if (option == current) return
        current = option
        // Until load sets appContext, the choice is only kept in memory.
        appContext?.let { ctx ->
            scope.launch {
                // Stored as the enum constant name, so renaming a constant changes what fromStored
                // later receives.
                ctx.settingsDataStore.edit { it[DATE_FORMAT_KEY] = option.name }
            }
        }
    }
}
