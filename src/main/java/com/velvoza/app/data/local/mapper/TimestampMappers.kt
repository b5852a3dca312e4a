/*
 * Parses date and timestamp strings into epoch milliseconds.
 */
package com.velvoza.app.data.local.mapper

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * This is read once, so later changes to the default zone are not seen.
 */
private val systemZone: ZoneId = ZoneId.systemDefault()

/**
 * Returns local midnight. Malformed input throws.
 */
fun String.localDateToMillis(): Long =
    LocalDate.parse(this).atStartOfDay(systemZone).toInstant().toEpochMilli()

fun String?.timestamptzToMillis(): Long? {
    if (this.isNullOrBlank()) return null
    // Tries offset form, then instant form. Null if both fail.
    return runCatching { OffsetDateTime.parse(this).toInstant().toEpochMilli() }
        .recoverCatching { Instant.parse(this).toEpochMilli() }
        .getOrNull()
}
