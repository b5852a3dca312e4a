/*
 * Joins the group's member rows with the friend list, rebuilding the member list whenever either
 * flow emits.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupMember
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

fun observeGroupMembers(groupId: String): Flow<List<GroupMember>> =
    combine(
        observeGroupMemberRows(groupId),
        SupabaseFriendRepository.friends
    ) { rows, friends ->
        val currentUserId = SupabaseGroupRepository.currentUserId()
        // Current user first, then the rest by lowercased name, so alice precedes Bob.
        rows.map { row ->
            row.toMember(friends = friends, currentUserId = currentUserId)
        }
            .sortedWith(
                compareByDescending<GroupMember> { it.isCurrentUser }
                    .thenBy { it.name.lowercase() },
            )
    }
