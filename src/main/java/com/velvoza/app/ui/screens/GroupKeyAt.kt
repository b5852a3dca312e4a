/*
 * Turns a per-group key lambda into an index-based lookup over items.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.Group

private class GroupKeyAt(private val key: (Group) -> Any?, private val items: List<Group>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
