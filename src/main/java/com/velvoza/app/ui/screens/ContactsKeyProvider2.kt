/*
 * Gives the lazy list a key per index by passing that contact to key.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.ContactSummary

class ContactsKeyProvider2(
    private val key: (Any) -> Any,
    private val items: List<ContactSummary>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items.get(index))
}
