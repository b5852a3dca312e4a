/*
 * Turns a per-line key function into an index-based key lookup over items; the index must be in
 * range.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.ContactGroupLine

internal class ContactSummaryItemKey(
    private val key: (ContactGroupLine) -> Any,
    private val items: List<ContactGroupLine>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
