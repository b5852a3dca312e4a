package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.local.entity.ProfileEntity

/** Pairs the friend list with the profile list. */
suspend fun combineFriendsAndProfiles(
    friends: List<Friend>,
    profiles: List<ProfileEntity>
): Pair<List<Friend>, List<ProfileEntity>> {
  // No merging or matching happens; both lists are returned unchanged.
  return friends to profiles
}
