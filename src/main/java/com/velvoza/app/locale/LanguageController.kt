package com.velvoza.app.locale

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.os.LocaleListCompat
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.velvoza.app.data.settingsDataStore
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

private val LANGUAGE_KEY = stringPreferencesKey("language_preference")

/**
 * Tracks the in-app language selector's current value, reconciles it with the
 * per-app locale of AppCompatDelegate on load and persists changes to DataStore.
 */
object LanguageController {

    private var appContext: Context? = null

    var current: AppLanguage by mutableStateOf(AppLanguage.DEFAULT)
        private set

    // SupervisorJob keeps one failed write from cancelling the scope for later saves.
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Loads the saved preference and reconciles it with the current per-app locale.
     *
     * When a saved tag exists, ensure AppCompatDelegate agrees with it before exposing
     * it to the UI; when no tag exists, seed the UI state from the device locale.
     */
    suspend fun load(context: Context) {
        appContext = context.applicationContext
        val data = appContext!!.settingsDataStore.data.first()[LANGUAGE_KEY]

        val delegateLocales = AppCompatDelegate.getApplicationLocales()

        if (data != null) {
            val saved = AppLanguage.fromTag(data)
            // toLanguageTags joins every locale with commas, so this matches only when the
            // delegate holds exactly the saved tag. A list such as "it,en" is replaced by the
            // single saved tag.
            if (!delegateLocales.toLanguageTags().equals(saved.tag, ignoreCase = true)) {
                AppCompatDelegate.setApplicationLocales(
                    LocaleListCompat.forLanguageTags(saved.tag)
                )
            }
            current = saved
        } else {
            // An empty delegate list means the app follows the system, so the device default
            // locale is used instead.
            val deviceTag = delegateLocales.toLanguageTags().ifBlank {
                Locale.getDefault().toLanguageTag()
            }
            // This seed is not written to DataStore, so load keeps following the device until save
            // stores a choice.
            current = AppLanguage.fromTag(deviceTag)
        }
    }

    suspend fun savedLanguageTag(context: Context): String? =
        context.applicationContext.settingsDataStore.data.first()[LANGUAGE_KEY]

    /** Updates the current language and saves it to DataStore. */
    fun save(language: AppLanguage) {
        if (language == current) return
        // State changes right away, so the UI updates before the asynchronous write finishes.
        current = language
        // appContext is null until load has run; an earlier save changes only the in-memory state.
        appContext?.let { ctx ->
            ioScope.launch {
                ctx.settingsDataStore.edit { preferences ->
                    preferences[LANGUAGE_KEY] = language.tag
                }
            }
        }
    }
}
