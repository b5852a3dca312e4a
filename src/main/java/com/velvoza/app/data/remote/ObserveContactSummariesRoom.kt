/*
 * Builds the current user's contact summaries from Room entity lists. Participants are first
 * attached to their transactions, and members are mapped per group using the friends and profiles.
 * The user's own member id in each group is found by matching member profile ids against the
 * balance user id. Everything is then handed to buildContactSummaries.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend
import com.velvoza.app.data.buildContactSummaries
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.entity.GroupMemberEntity
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.local.mapper.toDomain

internal suspend fun observeContactSummariesRoom(
    groups: List<GroupEntity>,
    members: List<GroupMemberEntity>,
    transactions: List<GroupTransactionEntity>,
    participants: List<GroupTransactionParticipantEntity>,
    friendsAndProfiles: Pair<List<Friend>, List<ProfileEntity>>
): List<ContactSummary> {
    val (friends, profiles) = friendsAndProfiles
    val balanceUserId = SupabaseGroupRepository.balanceUserId()

    // The full participant list is filtered once per transaction, so the cost grows with
    // transactions times participants; participants whose transaction id matches no transaction
    // are dropped.
    val transactionsDomain = transactions.map { tx ->
        tx.toDomain(participants.filter { it.transactionId == tx.id }.map { it.toDomain() })
    }

    val groupsDomain = groups.map { it.toDomain() }

    val membersByGroup = members.groupBy { it.groupId }
    val groupMembers = membersByGroup.mapValues { (_, entities) ->
        entities.map { it.toDomain(friends, balanceUserId, profiles) }
    }

    // Group id -> the current user's own member id in that group.
    val selfMemberIds = members
        .filter { it.profileId != null && it.profileId == balanceUserId }
        .associate { it.groupId to it.id }

    val transactionsByGroup = transactionsDomain.groupBy { it.groupId }

    // If the user has two member rows in one group, selfMemberIds keeps the later one, because
    // associate overwrites duplicate keys.
    return buildContactSummaries(
        myProfileId = balanceUserId,
        myMemberIdByGroup = selfMemberIds,
        groups = groupsDomain,
        membersByGroup = groupMembers,
        txByGroup = transactionsByGroup,
        myFriends = friends
    )
}
