/*
 * Index-based key lookup that fetches the item at the index and passes it to key. An index out of
 * range throws.
 */
package com.velvoza.app.ui.screens

private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
