/*
 * Turns a per-group content-type lambda into an index-based one by looking up items[index].
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.Group

private class GroupContentTypeAt(private val contentType: (Group) -> Any?, private val items: List<Group>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
