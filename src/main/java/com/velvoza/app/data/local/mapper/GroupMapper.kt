/*
 * Converts group data in two directions. Remote rows for groups, members, transactions and
 * participants become local entities, each stamped with the fetch time as updatedAt. Those
 * entities then become domain objects. Member mapping uses lists supplied by the caller to mark
 * the current user, take a friend's status and add registered profile names. Transaction mapping
 * receives its participants already mapped. GroupMapper wraps these extension functions as
 * ordinary functions for method references, and adds a member list sorted with the current user
 * first.
 */
package com.velvoza.app.data.local.mapper

import com.velvoza.app.data.Friend
import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.entity.GroupMemberEntity
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.remote.GroupMemberRow
import com.velvoza.app.data.remote.GroupParticipantRow
import com.velvoza.app.data.remote.GroupRow
import com.velvoza.app.data.remote.GroupTransactionRow

/**
 * updatedAt is the local fetch time. The server createdAt is kept separately, exactly as
 * received.
 */
fun GroupRow.toEntity(fetchedAt: Long) = GroupEntity(
    id = id,
    name = name,
    category = category,
    currency = currency,
    allowAllEdit = allowAllEdit,
    archived = archived,
    createdBy = createdBy,
    createdAt = createdAt,
    allowAddMembers = allowAddMembers,
    allowAddExpenses = allowAddExpenses,
    allowEdit = allowEdit,
    allowDelete = allowDelete,
    isExample = isExample,
    updatedAt = fetchedAt
)

/**
 * removedAt, archivedAt and muted are stored as received. archivedAt and muted are not carried
 * into the domain GroupMember.
 */
fun GroupMemberRow.toEntity(fetchedAt: Long) = GroupMemberEntity(
    id = id,
    groupId = groupId,
    friendId = friendId,
    profileId = profileId,
    displayName = displayName,
    removedAt = removedAt,
    removalReason = removalReason,
    archivedAt = archivedAt,
    muted = muted,
    updatedAt = fetchedAt
)

/**
 * kind, settlementStatus and confirmedAt are copied unchanged. Participant shares are not part of
 * this row and are stored separately as GroupTransactionParticipantEntity records.
 */
fun GroupTransactionRow.toEntity(fetchedAt: Long) = GroupTransactionEntity(
    id = id,
    groupId = groupId,
    description = description,
    category = category,
    payerMemberId = payerMemberId,
    totalAmountMinor = totalAmountMinor,
    splitType = splitType,
    note = note,
    occurredOn = occurredOn,
    createdAt = createdAt,
    createdBy = createdBy,
    kind = kind,
    settlementStatus = settlementStatus,
    confirmedAt = confirmedAt,
    updatedAt = fetchedAt
)

/**
 * The row has no id of its own, so idOf builds one from transactionId and memberId.
 */
fun GroupParticipantRow.toEntity(fetchedAt: Long) = GroupTransactionParticipantEntity(
    id = GroupTransactionParticipantEntity.idOf(transactionId, memberId),
    transactionId = transactionId,
    memberId = memberId,
    shareMinor = shareMinor,
    updatedAt = fetchedAt
)

/**
 * The stored category key is resolved through GroupCategory.fromKey. updatedAt is a local
 * bookkeeping value and is dropped.
 */
fun GroupEntity.toDomain() = Group(
    id = id,
    name = name,
    category = GroupCategory.fromKey(category),
    currency = currency,
    allowAllEdit = allowAllEdit,
    archived = archived,
    createdBy = createdBy,
    createdAt = createdAt,
    allowAddMembers = allowAddMembers,
    allowAddExpenses = allowAddExpenses,
    allowEdit = allowEdit,
    allowDelete = allowDelete,
    isExample = isExample
)

/**
 * Entity → Domain con risoluzione di stato/profilo. [profiles] fornisce i profili delle
 * persone registrate; [currentUserId] valorizza isCurrentUser per il membro dell'utente.
 */
fun GroupMemberEntity.toDomain(
    friends: List<Friend>,
    currentUserId: String?,
    profiles: List<ProfileEntity> = emptyList()
): GroupMember {
    // The match requires a non-null profileId. So when both profileId and currentUserId are null,
    // the result is still false rather than a null == null match.
    val isCurrentUser = profileId != null && profileId == currentUserId
    if (isCurrentUser) {
        // The user's own member always gets the fixed name "Tu" and a null status. Its
        // displayName, friend and profile are ignored, and realDisplayName and realUsername are
        // left unset.
        return GroupMember(
            id = id,
            groupId = groupId,
            friendId = friendId,
            profileId = profileId,
            name = "Tu",
            status = null,
            isCurrentUser = true,
            removedAt = removedAt,
            removalReason = removalReason
        )
    }
    // This is a linear search of the caller's friends. With no friendId, or no friend with that
    // id, status ends up null.
    val friend = friendId?.let { fid -> friends.find { it.id == fid } }
    // The profile is found in the same way, so a member can have both a friend status and
    // registered profile names.
    val profile = profileId?.let { pid -> profiles.find { it.id == pid } }
    // When displayName is null or blank, the name falls back to "Membro".
    return GroupMember(
        id = id,
        groupId = groupId,
        friendId = friendId,
        profileId = profileId,
        name = displayName?.takeIf { it.isNotBlank() } ?: "Membro",
        status = friend?.status,
        isCurrentUser = false,
        removedAt = removedAt,
        removalReason = removalReason,
        // nome e username del profilo registrato, se presenti
        realDisplayName = profile?.displayName?.takeIf { it.isNotBlank() },
        realUsername = profile?.username?.takeIf { it.isNotBlank() }
    )
}

/**
 * The caller supplies participants already mapped to domain objects. A blank category or note
 * becomes null.
 */
fun GroupTransactionEntity.toDomain(
    participants: List<GroupTransactionParticipant>
) = GroupTransaction(
    id = id,
    groupId = groupId,
    description = description,
    category = category?.takeIf { it.isNotBlank() },
    payerMemberId = payerMemberId,
    totalAmountMinor = totalAmountMinor,
    splitType = splitType,
    note = note?.takeIf { it.isNotBlank() },
    occurredOn = occurredOn,
    createdAt = createdAt,
    createdBy = createdBy,
    participants = participants,
    kind = kind,
    settlementStatus = settlementStatus,
    confirmedAt = confirmedAt
)

/**
 * The participant's id, transactionId and updatedAt are dropped; only memberId and shareMinor
 * remain.
 */
fun GroupTransactionParticipantEntity.toDomain() =
    GroupTransactionParticipant(memberId = memberId, shareMinor = shareMinor)

/**
 * The entity → domain mappings above, in the form the repositories pass them around
 * (e.g. `map(GroupMapper::toDomain)`).
 */
object GroupMapper {
    fun toDomain(group: GroupEntity): Group = group.toDomain()

    /**
     * [currentUserId]'s member gets isCurrentUser and sorts first; the others follow by
     * lowercase name.
     */
    fun groupMembersToDomain(
        entities: List<GroupMemberEntity>,
        friends: List<Friend>,
        profiles: List<ProfileEntity>,
        currentUserId: String?,
    ): List<GroupMember> =
        entities.map { it.toDomain(friends = friends, currentUserId = currentUserId, profiles = profiles) }
            .sortedWith(
                compareByDescending<GroupMember> { it.isCurrentUser }
                    .thenBy { it.name.lowercase() }
            )

    /** Without [participants] the transaction maps with an empty participant list. */
    fun transactionToDomain(
        transaction: GroupTransactionEntity,
        participants: List<GroupTransactionParticipantEntity> = emptyList(),
    ): GroupTransaction = transaction.toDomain(participants.map { it.toDomain() })

    // Plain-function form of the participant extension, for use as a method reference.
    fun participantToDomain(participant: GroupTransactionParticipantEntity): GroupTransactionParticipant =
        participant.toDomain()

    /** No friends or current user at hand: status stays null and isCurrentUser false. */
    fun memberToDomain(member: GroupMemberEntity): GroupMember = member.toDomain(emptyList(), null)
}
