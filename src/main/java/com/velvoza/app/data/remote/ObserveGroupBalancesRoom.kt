/*
 * Builds group balances from locally stored rows: transactions get their participants attached,
 * then are aggregated against the current user's member id in each group.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.entity.GroupMemberEntity
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.mapper.toDomain

internal fun observeGroupBalancesRoom(
    txs: List<GroupTransactionEntity>,
    participants: List<GroupTransactionParticipantEntity>,
    members: List<GroupMemberEntity>,
): Map<String, GroupBalance> {
    // Grouping once avoids rescanning all participants per transaction; a transaction with no
    // participant rows gets an empty list.
    val participantsByTx = participants.groupBy { it.transactionId }
    val transactions = txs.map { tx ->
        tx.toDomain(
            (participantsByTx[tx.id] ?: emptyList()).map { it.toDomain() },
        )
    }
    val uid = SupabaseGroupRepository.balanceUserId()
    return SupabaseGroupRepository.aggregateGroupBalances(
        transactions,
        members
            .filter { it.profileId != null && it.profileId == uid }
            .associate { it.groupId to it.id },
    )
}
