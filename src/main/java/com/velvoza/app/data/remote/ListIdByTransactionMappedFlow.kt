/*
 * Presents a flow of shopping-list transaction links as a transactionId-to-listId map flow,
 * building a new map for every upstream emission through ListIdByTransactionMapCollector.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.dao.ShoppingListTxLink

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListIdByTransactionMappedFlow(
    private val upstream: Flow<List<ShoppingListTxLink>>,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        upstream.collect(ListIdByTransactionMapCollector(collector))
    }
}
