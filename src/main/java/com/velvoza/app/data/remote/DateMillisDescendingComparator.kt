/*
 * Orders friend transactions newest first by comparing the second argument's dateMillis against
 * the first's.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.FriendTransaction

class DateMillisDescendingComparator : Comparator<FriendTransaction?> {
    override fun compare(o1: FriendTransaction?, o2: FriendTransaction?): Int {
        return compareValues(o2!!.dateMillis, o1!!.dateMillis)
    }
}
