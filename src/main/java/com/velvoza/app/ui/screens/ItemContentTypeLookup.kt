/*
 * Turns an item-based content-type function into an index-based one by reading the item at that
 * index.
 */
package com.velvoza.app.ui.screens

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
