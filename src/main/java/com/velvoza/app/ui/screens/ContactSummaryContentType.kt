/*
 * Turns a per-line content-type function into an index-based lookup over items; an out-of-range
 * index throws.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.ContactGroupLine

internal class ContactSummaryContentType(
    private val contentType: (ContactGroupLine) -> Any?,
    private val items: List<ContactGroupLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
