package com.velvoza.app.ui.util

/**
 * User-picked date format. [fullPattern]/[shortPattern] are null for [SYSTEM], which means
 * the default patterns ("d MMM yyyy" / "d MMM") rendered in the app locale are used.
 */
enum class DateFormatOption(val fullPattern: String?, val shortPattern: String?) {
    SYSTEM(null, null),
    DMY_SLASH("dd/MM/yyyy", "dd/MM"),
    MDY_SLASH("MM/dd/yyyy", "MM/dd"),
    ISO("yyyy-MM-dd", "MM-dd");

    /**
     * Matching is by enum name, so renaming an entry resets stored choices to SYSTEM.
     */
    companion object {
        /** Parse a stored option name; anything unknown falls back to [SYSTEM]. */
        fun fromStored(value: String?): DateFormatOption =
            entries.firstOrNull { it.name == value } ?: SYSTEM
    }
}
