package com.velvoza.app.ui.util

import android.icu.text.RelativeDateTimeFormatter
import androidx.appcompat.app.AppCompatDelegate
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Falls back to the device default when no per-app locale is set.
 */
private fun appLocale(): Locale =
    AppCompatDelegate.getApplicationLocales()[0] ?: Locale.getDefault()

/** Full date pattern — the chosen style, or "d MMM yyyy" in the app locale. */
private fun dateLabelFormatter(): DateTimeFormatter =
    DateTimeFormatter.ofPattern(DateFormatController.current.fullPattern ?: "d MMM yyyy", appLocale())

/** Short date pattern — the chosen style, or "d MMM" in the app locale. */
private fun shortDateFormatter(): DateTimeFormatter =
    DateTimeFormatter.ofPattern(DateFormatController.current.shortPattern ?: "d MMM", appLocale())

/** Full date label for a `YYYY-MM-DD` ISO string; returns the input unchanged if it can't be parsed. */
fun isoToDateLabel(iso: String): String =
    runCatching { LocalDate.parse(iso.take(10)).format(dateLabelFormatter()) }.getOrDefault(iso)

/** Short date (active style) for an epoch-millis timestamp -> e.g. "28 авг." / "28/08" / "08-28". */
fun formatShortDateLabel(millis: Long): String {
    val zone = java.time.ZoneId.systemDefault()
    // Converted in the device time zone, so the label can shift by a day if the zone changes.
    return java.time.Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
        .format(shortDateFormatter())
}

/** Short date (active style) for today. */
fun todayShortLabel(): String =
    LocalDate.now().format(shortDateFormatter())

/** Bucket an epoch-millis timestamp into today / yesterday / earlier (device timezone). */
fun notifDateBucket(millis: Long, now: Long = System.currentTimeMillis()): NotifDateBucket {
    val zone = java.time.ZoneId.systemDefault()
    val date = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
    // Compares calendar dates, not 24-hour windows. Timestamps after today also land in EARLIER.
    return when (date) {
        today -> NotifDateBucket.TODAY
        today.minusDays(1) -> NotifDateBucket.YESTERDAY
        else -> NotifDateBucket.EARLIER
    }
}

/** Date label for an epoch-millis timestamp, rendered in the app locale. */
fun formatDateLabel(millis: Long): String {
    val zone = java.time.ZoneId.systemDefault()
    return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().format(dateLabelFormatter())
}

/** Preview string for a format option using the given date (default: today, locale output). */
fun dateFormatExample(option: DateFormatOption, date: LocalDate = LocalDate.now()): String =
    date.format(DateTimeFormatter.ofPattern(option.fullPattern ?: "d MMM yyyy", appLocale()))

/** Stable YearMonth key (Int) for an epoch-millis timestamp: year*100 + (month-1). */
fun monthKey(millis: Long): Int {
    val zone = java.time.ZoneId.systemDefault()
    val ld = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    // Month is zero-based, so August 2025 gives 2025 * 100 + 7 = 202507. Keys sort chronologically
    // as plain integers.
    return ld.year * 100 + (ld.monthValue - 1)
}

/** Short month label for a [monthKey] value -> "авг. 2025" / "Aug 2025". */
fun monthLabel(key: Int): String {
    // Reverses monthKey: 202507 / 100 = 2025, and 202507 % 100 + 1 = 8 (August).
    val year = key / 100
    val month = key % 100 + 1
    return LocalDate.of(year, month, 1)
        .format(DateTimeFormatter.ofPattern("MMM yyyy", appLocale()))
}

/** Month bucket header for an epoch-millis timestamp -> "АВГУСТ 2025" / "AUGUST 2025". */
fun monthHeaderLabel(millis: Long): String {
    val locale = appLocale()
    val zone = java.time.ZoneId.systemDefault()
    val d = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    return d.format(DateTimeFormatter.ofPattern("LLLL yyyy", locale)).uppercase(locale)
}

/** Uppercased day header: relative "today" / "yesterday", otherwise the full date label. */
fun dayHeaderLabel(millis: Long): String {
    val locale = appLocale()
    val zone = java.time.ZoneId.systemDefault()
    val d = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    // Uses the same system-default zone as the timestamp conversion, so today and yesterday line
    // up with calendar days.
    val today = LocalDate.now()
    val label = when (d) {
        today -> RelativeDateTimeFormatter.getInstance(locale)
            .format(RelativeDateTimeFormatter.Direction.THIS, RelativeDateTimeFormatter.AbsoluteUnit.DAY)
        today.minusDays(1) -> RelativeDateTimeFormatter.getInstance(locale)
            .format(RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.AbsoluteUnit.DAY)
        else -> d.format(dateLabelFormatter())
    }
    // Uppercasing with the app locale keeps locale-specific case rules, such as Turkish dotted i.
    return label.uppercase(locale)
}

/** Locale-aware relative time for a past timestamp -> "2 мин назад" / "5 hours ago". */
fun formatRelativeTime(millis: Long, now: Long = System.currentTimeMillis()): String {
    // Integer division truncates, so 119 seconds counts as 1 minute. A future timestamp gives a
    // negative count and falls into the "now" branch.
    val minutes = (now - millis) / 60_000
    val f = RelativeDateTimeFormatter.getInstance(appLocale())
    return when {
        minutes < 1 -> f.format(RelativeDateTimeFormatter.Direction.PLAIN, RelativeDateTimeFormatter.AbsoluteUnit.NOW)
        minutes < 60 -> f.format(minutes.toDouble(), RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.RelativeUnit.MINUTES)
        // Hours are truncated, so 150 minutes reads as 2 hours ago.
        minutes < 24 * 60 -> f.format((minutes / 60).toDouble(), RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.RelativeUnit.HOURS)
        // Anything from 24 to under 48 hours is "yesterday", whatever the calendar day.
        minutes < 2 * 24 * 60 -> f.format(RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.AbsoluteUnit.DAY)
        // Whole days are truncated: 4,320 minutes is 3 days. From 7 days on, the absolute date is
        // shown.
        minutes < 7 * 24 * 60 -> f.format((minutes / (24 * 60)).toDouble(), RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.RelativeUnit.DAYS)
        else -> formatDateLabel(millis)
    }
}
