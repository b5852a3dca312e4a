/*
 * Lists the friends who can still be added to a group: not archived, not already a member, sorted
 * case-insensitively by display name.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.displayName

internal fun observeGroupCandidateFriends(
    members: List<GroupMemberRow>,
    friends: List<Friend>,
): List<Friend> {
    val taken = members.mapNotNull { it.friendId }.toSet()
    return friends
        .filter { !it.archived && it.id !in taken }
        .sortedBy { it.displayName.lowercase() }
}
