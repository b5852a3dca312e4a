package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend

// Publishes the recomputed friends projection.
internal fun publishFriends(friends: List<Friend>) {
    // Replaces the whole list in one assignment; entries are never merged.
    SupabaseFriendRepository._friends.value = friends
}
