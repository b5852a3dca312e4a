/*
 * Sorts friends by lowercased display name, so names that differ only in letter case compare as
 * equal.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.displayName
import java.util.Comparator

class SupabaseFriendRepositoryBuildFriendsCacheSortedBy1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as Friend).displayName.lowercase(), (b as Friend).displayName.lowercase())
}
