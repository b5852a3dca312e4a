/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.velvoza.app.ui.screens

class TransactionItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
