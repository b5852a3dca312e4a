/*
 * Joins transaction rows to their participant rows by transaction id, maps both to domain objects
 * and returns them newest first.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.mapper.toDomain

/**
 * Combines transaction + participant rows into domain transactions, sorted in descending order.
 */
internal fun combineGroupTransactions(
    transactions: List<GroupTransactionEntity>,
    participants: List<GroupTransactionParticipantEntity>,
): List<GroupTransaction> {
    // Grouping once avoids rescanning participants per transaction; participants whose
    // transactionId matches no transaction are silently dropped.
    val participantsByTransaction = participants.groupBy { it.transactionId }
    // Ties on occurredOn fall to createdAt, both descending; sortedWith is stable, so rows equal
    // on both keep input order.
    return transactions
        .map { tx ->
            val rows = participantsByTransaction[tx.id].orEmpty()
            // A transaction without participant rows still appears, with an empty participant
            // list.
            tx.toDomain(rows.map<GroupTransactionParticipantEntity, GroupTransactionParticipant> { it.toDomain() })
        }
        .sortedWith(
            compareByDescending<GroupTransaction> { it.occurredOn }
                .thenByDescending { it.createdAt }
        )
}
