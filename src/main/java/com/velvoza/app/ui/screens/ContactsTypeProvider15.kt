/*
 * Returns the content type for the contact at an index by passing it to contentType.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.ContactSummary

class ContactsTypeProvider15(
    private val contentType: (Any) -> Any?,
    private val items: List<ContactSummary>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items.get(index))
}
