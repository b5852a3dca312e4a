/*
 * Sorts group transactions by occurredOn, latest first, because the second argument is passed to
 * compareValues before the first.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransaction

import kotlin.comparisons.compareValues

class OccurredOnDescendingComparator : Comparator<GroupTransaction> {
    override fun compare(first: GroupTransaction, second: GroupTransaction): Int =
        compareValues(second.occurredOn, first.occurredOn)
}
