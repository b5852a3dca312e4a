package com.velvoza.app.ui.screens.group

import java.time.LocalDate

/**
 * Current filter configuration for the group transaction list.
 *
 * All sets contain *keys* (category id / member id / payer id). Empty set means "no filter".
 * Null amount bounds mean "no cap". Null date bounds mean "no bound".
 */
data class TxFilters(
    val categories: Set<String> = emptySet(),
    val memberIds: Set<String> = emptySet(),
    val payerIds: Set<String> = emptySet(),
    val amountFromMinor: Long? = null,
    val amountToMinor: Long? = null,
    val dateFrom: LocalDate? = null,
    val dateTo: LocalDate? = null,
) {
    /**
     * True exactly when activeCount() is nonzero; a single amount or date bound is enough.
     */
    val isActive: Boolean
        get() = categories.isNotEmpty() ||
            memberIds.isNotEmpty() ||
            payerIds.isNotEmpty() ||
            amountFromMinor != null ||
            amountToMinor != null ||
            dateFrom != null ||
            dateTo != null

    /** Number of active filter groups; the amount range and the date range count once each. */
    fun activeCount(): Int {
        // With every field set the result is 5, since each pair of bounds adds only one.
        var n = 0
        if (categories.isNotEmpty()) n++
        if (memberIds.isNotEmpty()) n++
        if (payerIds.isNotEmpty()) n++
        if (amountFromMinor != null || amountToMinor != null) n++
        if (dateFrom != null || dateTo != null) n++
        return n
    }
}
