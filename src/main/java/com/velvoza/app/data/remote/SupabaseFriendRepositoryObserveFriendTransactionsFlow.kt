/*
 * Adapts a flow of transaction entities into a flow of domain transactions, converting each
 * emitted list on collection and keeping entity order.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.FriendTransaction
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.local.mapper.toDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SupabaseFriendRepositoryObserveFriendTransactionsFlow(
    private val flow: Flow<List<FriendTransactionEntity>>,
) : Flow<List<FriendTransaction>> {
    override suspend fun collect(collector: FlowCollector<List<FriendTransaction>>) {
        // Each upstream list is mapped in full before it is emitted, and an empty list is
        // forwarded as an empty list.
        flow.collect { entities ->
            collector.emit(entities.map { it.toDomain() })
        }
    }
}
