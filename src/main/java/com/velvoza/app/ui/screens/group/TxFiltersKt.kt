/*
 * Pure TxFilters transforms that fill or clear date bounds against a range, and drop one chip's
 * filter.
 */
package com.velvoza.app.ui.screens.group

import java.time.LocalDate
import kotlin.Pair

/**
 * Only null ends take the range ends, so user-set dates stay unchanged.
 */
fun TxFilters.withDateDefaultsIfNull(
    bounds: Pair<LocalDate, LocalDate>,
): TxFilters = copy(
    dateFrom = dateFrom ?: bounds.first,
    dateTo = dateTo ?: bounds.second,
)

/**
 * A bound equal to its range end becomes null, so a full-range selection no longer counts toward
 * isActive or activeCount.
 */
fun TxFilters.withDatesNormalized(
    bounds: Pair<LocalDate, LocalDate>,
): TxFilters = copy(
    dateFrom = dateFrom?.takeIf { it != bounds.first },
    dateTo = dateTo?.takeIf { it != bounds.second },
)

fun TxFilters.removing(id: TxFilterChipId): TxFilters = when (id) {
    is TxFilterChipId.Category -> copy(categories = categories - id.key)
    is TxFilterChipId.Member -> copy(memberIds = memberIds - id.id)
    is TxFilterChipId.Payer -> copy(payerIds = payerIds - id.id)
    TxFilterChipId.Amount -> copy(amountFromMinor = null, amountToMinor = null)
    TxFilterChipId.Date -> copy(dateFrom = null, dateTo = null)
}
