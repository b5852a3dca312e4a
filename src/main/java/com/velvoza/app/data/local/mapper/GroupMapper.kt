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
 * createdAtMillis is the local fetch time. The server createdAt is kept separately, exactly as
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
    createdAtMillis = fetchedAt,
    updatedAt = null
)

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
    createdAt = fetchedAt,
    updatedAt = null
)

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
    createdAtMillis = fetchedAt,
    updatedAt = null
)

/**
 * The entity id is built from transactionId and memberId by idOf rather than taken from the row.
 */
fun GroupParticipantRow.toEntity(fetchedAt: Long) = GroupTransactionParticipantEntity(
    id = GroupTransactionParticipantEntity.idOf(transactionId, memberId),
    transactionId = transactionId,
    memberId = memberId,
    shareMinor = shareMinor,
    createdAt = fetchedAt,
    updatedAt = null
)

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
    // The null check is needed because without it a member with no profileId would match a null
    // currentUserId and be shown as the current user.
    val isOwner = profileId != null && profileId == currentUserId
    if (isOwner) {
        // The user's own member always gets the fixed name "Tu" and a null status. Its stored
        // displayName and any profile data are ignored.
        return GroupMember(
            id = id,
            groupId = groupId,
            friendId = friendId,
            profileId = profileId,
            displayName = "Tu",
            status = null,
            isCurrentUser = true,
            removedAt = removedAt,
            removalReason = removalReason
        )
    }
    // These are linear searches over the given lists. A friendId or profileId with no match leaves
    // the status or linked names null.
    val friend = friendId?.let { fid -> friends.find { it.id == fid } }
    val profile = profileId?.let { pid -> profiles.find { it.id == pid } }
    // A missing or blank displayName falls back to "Membro".
    return GroupMember(
        id = id,
        groupId = groupId,
        friendId = friendId,
        profileId = profileId,
        displayName = displayName?.takeIf { it.isNotBlank() } ?: "Membro",
        status = friend?.status,
        isCurrentUser = false,
        removedAt = removedAt,
        removalReason = removalReason,
        // nome e username del profilo registrato, se presenti
        linkedDisplayName = profile?.displayName?.takeIf { it.isNotBlank() },
        linkedUsername = profile?.username?.takeIf { it.isNotBlank() }
    )
}

/**
 * Participants come from the caller and are not loaded here.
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
 * Only memberId and shareMinor reach the domain. The derived id and timestamps are dropped.
 */
fun GroupTransactionParticipantEntity.toDomain() =
    GroupTransactionParticipant(memberId = memberId, shareMinor = shareMinor)
