/*
 * Adds a tie-breaker to another transaction comparator: createdAt, latest first, is compared only
 * when the wrapped comparator returns zero.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransaction

import kotlin.comparisons.compareValues

class ThenByCreatedAtDescendingComparator(
    private val thenByDescending: Comparator<GroupTransaction>,
) : Comparator<GroupTransaction> {

    override fun compare(first: GroupTransaction, second: GroupTransaction): Int {
        val primary = thenByDescending.compare(first, second)
        if (primary != 0) return primary
        // A null createdAt becomes an empty string, which sorts below any non-empty value and so
        // comes last.
        val secondCreated = second.createdAt.orEmpty()
        val firstCreated = first.createdAt.orEmpty()
        return compareValues(secondCreated, firstCreated)
    }
}
