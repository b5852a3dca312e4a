/*
 * Breaks the previous comparator's ties by putting the transaction with the later createdAt first.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransaction

import kotlin.comparisons.compareValues

class ThenByCreatedAtDescending<T>(
    private val previous: Comparator<GroupTransaction>,
) : Comparator<GroupTransaction> {
    override fun compare(a: GroupTransaction, b: GroupTransaction): Int {
        val c = previous.compare(a, b)
        // A missing createdAt is compared as the empty string, so among ties it sorts after any
        // non-empty value.
        return if (c != 0) c else compareValues(b.createdAt ?: "", a.createdAt ?: "")
    }
}
