/*
 * Turns an item-based content-type function into an index-based one through items[index].
 */
package com.velvoza.app.ui.components

class CurrencyItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) =
        contentType(items[index])
}
