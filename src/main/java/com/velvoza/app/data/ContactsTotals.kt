package com.velvoza.app.data

/** Totals across the active contacts. */
data class ContactsTotals(
    val netMinor: Long,
    val creditsMinor: Long,
    val debitsMinor: Long,
    val activeCount: Int,
)
