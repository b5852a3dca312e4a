/*
 * Adapts a per-Friend contentType function into an index-based lookup over items.
 */
package com.velvoza.app.ui.components

import com.velvoza.app.data.Friend

private class PeopleItemContentType(
    private val contentType: (Friend) -> Any?,
    private val items: List<Friend>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
