package com.velvoza.app.data.remote

import com.velvoza.app.data.local.dao.ShoppingListTxLink

import kotlinx.coroutines.flow.FlowCollector

/**
 * Builds `transactionId -> listId`. Last row wins if the same `transactionId` is linked
 * from several lists.
 */
class ListIdByTransactionMapCollector(
    private val downstream: FlowCollector<Map<String, String>>,
) : FlowCollector<List<ShoppingListTxLink>> {

    override suspend fun emit(value: List<ShoppingListTxLink>) {
        // Upstream row order decides which listId survives for a repeated transactionId. An empty
        // link list emits an empty map.
        downstream.emit(value.associate { it.transactionId to it.listId })
    }
}
