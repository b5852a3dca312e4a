/*
 * Exposes one Preferences DataStore, kept in a file named settings, on any Context.
 */
package com.velvoza.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps a single instance per process, so all callers share it.
 */
internal val Context.settingsDataStore by preferencesDataStore(name = "settings")
