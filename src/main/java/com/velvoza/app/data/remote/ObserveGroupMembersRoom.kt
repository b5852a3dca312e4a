/*
 * Builds the group's member list from database member entities joined with friends and all stored
 * profiles, rebuilding whenever any of the three flows emits.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.local.mapper.toDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

fun observeGroupMembersRoom(groupId: String): Flow<List<GroupMember>> =
    combine(
        SupabaseGroupRepository.db.groupMemberDao().observeGroupMembers(groupId),
        SupabaseFriendRepository.friends,
        SupabaseGroupRepository.db.profileDao().observeAllProfiles()
    ) { entities, friends, profiles ->
        val currentUserId = SupabaseGroupRepository.currentUserId()
        // Profiles are passed to each mapping, and ordering matches observeGroupMembers: current
        // user first, then by lowercased name.
        entities.map { entity ->
            entity.toDomain(
                friends = friends,
                currentUserId = currentUserId,
                profiles = profiles
            )
        }
            .sortedWith(
                compareByDescending<GroupMember> { it.isCurrentUser }
                    .thenBy { it.name.lowercase() }
            )
    }
