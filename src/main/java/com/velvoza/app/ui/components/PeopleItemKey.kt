/*
 * Turns a per-Friend key function into an index-to-key function over items.
 */
package com.velvoza.app.ui.components

import com.velvoza.app.data.Friend

private class PeopleItemKey(
    private val key: (Friend) -> Any,
    private val items: List<Friend>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
