/*
 * Maps an index to a content type by applying contentType to the contact at that index.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.ContactSummary

class ContactsTypeProvider3(
    private val contentType: (Any) -> Any?,
    private val items: List<ContactSummary>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items.get(index))
}
