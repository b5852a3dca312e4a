/*
 * Lists the friends who can still be added to a group, sorted by name.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.local.entity.GroupMemberEntity

internal fun candidateFriends(members: List<GroupMemberEntity>, friends: List<Friend>): List<Friend> {
    // Removed members and members without a friendId don't block any friend.
    val activeMemberFriendIds = members.filter { it.removedAt == null }.mapNotNull { it.friendId }.toSet()
    return friends.filter { !it.archived && it.id !in activeMemberFriendIds }.sortedBy { it.name }
}
