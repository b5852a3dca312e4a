package com.velvoza.app.ui.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.velvoza.app.data.settingsDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Holds a ThemePreference name; a missing or unrecognised value reads back as DARK.
 */
private val THEME_KEY = stringPreferencesKey("theme_preference")

/**
 * Single source of truth for the theme. [liveMode] drives a Compose recomposition as soon as it
 * changes, while [savedMode] mirrors only what is actually persisted. A change is previewed live,
 * committed by [apply], and undone by [revert] by falling back to [savedMode]. While nothing is
 * being previewed the two are equal.
 */
object ThemeController {
    // Null until load runs; apply before then updates savedMode but persists nothing.
    private var appContext: Context? = null

    var liveMode: ThemePreference by mutableStateOf(ThemePreference.DARK)
        private set

    var savedMode: ThemePreference by mutableStateOf(ThemePreference.DARK)
        private set

    /** Reads the stored theme and makes it both the saved and the live state. */
    suspend fun load(context: Context) {
        // The application context is kept so this singleton never holds on to an Activity.
        appContext = context.applicationContext
        val stored = appContext!!.settingsDataStore.data.first()[THEME_KEY]
        val pref = ThemePreference.fromStored(stored)
        savedMode = pref
        liveMode = pref
    }

    /** Live preview everywhere, nothing written anywhere yet. */
    fun preview(mode: ThemePreference) {
        liveMode = mode
    }

    /** Commit whatever is currently previewed: persist it and make it the saved state. */
    fun apply(scope: CoroutineScope) {
        // Captured before launching, so a preview made while the write is pending cannot change
        // what gets stored.
        val pref = liveMode
        savedMode = pref
        val context = appContext ?: return
        // NonCancellable: the write outlives the caller's scope, e.g. a screen that closes on Apply.
        scope.launch(NonCancellable) {
            context.settingsDataStore.edit { it[THEME_KEY] = pref.name }
        }
    }

    /** Undo an unapplied preview; a no-op when nothing has been changed. */
    fun revert() {
        liveMode = savedMode
    }
}
