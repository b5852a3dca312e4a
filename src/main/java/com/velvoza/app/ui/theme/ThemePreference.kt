package com.velvoza.app.ui.theme

import com.velvoza.app.R

/**
 * Which palette to render, as a plain app-wide enum.
 */
enum class ThemePreference(
    val labelRes: Int,
) {
    /**
     * Entry names are what gets persisted; renaming one sends stored values to DARK.
     */
    SYSTEM(R.string.theme_mode_system),
    LIGHT(R.string.theme_mode_light),
    DARK(R.string.theme_mode_dark),
    ;

    companion object {
        /** Unknown or missing values fall back to DARK. */
        fun fromStored(value: String?): ThemePreference = entries.find { it.name == value } ?: DARK
    }
}
