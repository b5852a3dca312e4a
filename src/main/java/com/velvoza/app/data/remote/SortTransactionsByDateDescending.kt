/*
 * Orders transactions by dateMillis, largest first, and returns a new list.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.FriendTransaction

/** Newest activity first. */
internal fun sortTransactionsByDateDescending(transactions: List<FriendTransaction>): List<FriendTransaction> {
    // The sort is stable, so transactions with equal dates keep their input order.
    return transactions.sortedByDescending { it.dateMillis }
}
