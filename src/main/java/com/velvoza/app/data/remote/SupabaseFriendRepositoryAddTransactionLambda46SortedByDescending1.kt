/*
 * Orders transactions newest first: the arguments are swapped, so larger dateMillis values sort
 * before smaller ones.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.FriendTransaction
import java.util.Comparator

class SupabaseFriendRepositoryAddTransactionLambda46SortedByDescending1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as FriendTransaction).dateMillis, (a as FriendTransaction).dateMillis)
}
