/*
 * Orders group transactions with the latest occurredOn first by passing b before a to
 * compareValues.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransaction

import kotlin.comparisons.compareValues

class OccurredOnDescending<T> : Comparator<GroupTransaction> {
    override fun compare(a: GroupTransaction, b: GroupTransaction): Int = compareValues(b.occurredOn, a.occurredOn)
}
