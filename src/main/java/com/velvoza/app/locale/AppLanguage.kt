package com.velvoza.app.locale

/**
 * Languages the in-app language picker offers.
 *
 * The [tag] is a BCP-47 language tag fed straight to
 * [androidx.appcompat.app.AppCompatDelegate.setApplicationLocales].
 *
 * Each language is labelled by its [nativeName], so the list reads the same in any UI
 * language.
 */
enum class AppLanguage(val tag: String, val nativeName: String) {

    ENGLISH(tag = "en", nativeName = "English"),
    ITALIAN(tag = "it", nativeName = "Italiano"),
    SPANISH(tag = "es", nativeName = "Español"),
    FRENCH(tag = "fr", nativeName = "Français"),
    GERMAN(tag = "de", nativeName = "Deutsch"),
    /**
     * The only entry with a region subtag, so any other "pt" tag such as "pt-PT" reaches it
     * through the primary-subtag fallback in fromTag.
     */
    PORTUGUESE_BR(tag = "pt-BR", nativeName = "Português (Brasil)");

    companion object {
        /** The default language when there is no saved preference and no supported device match. */
        val DEFAULT: AppLanguage = ENGLISH

        /**
         * Maps a BCP-47 [tag] to the matching [AppLanguage], or [DEFAULT] when nothing matches.
         * Matches the full tag first, then the primary subtag (so the device's "it-IT" comes up
         * as [ITALIAN]).
         */
        fun fromTag(tag: String?): AppLanguage {
            if (tag.isNullOrBlank()) return DEFAULT
            // An exact match comes first so "pt-BR" maps directly before the primary-subtag
            // comparison.
            entries.firstOrNull { it.tag.equals(tag, ignoreCase = true) }?.let { return it }
            // A tag without '-' is kept whole, so "it" compares as "it".
            val primary = tag.substringBefore('-')
            return entries.firstOrNull { it.tag.substringBefore('-').equals(primary, ignoreCase = true) }
                ?: DEFAULT
        }
    }
}
