/*
 * Applies key to the item at index, returning its key.
 */
package com.velvoza.app.ui.components

class ItemsKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
