package com.velvoza.app.ui.screens

// Default content type of the contacts list items: always null.
object ContactsNullContentType : Function1<Any?, Any?> {
    /**
     * A null content type puts all contact items in one type, so any item's layout can be reused
     * for another.
     */
    override fun invoke(it: Any?): Nothing? =
        null
}
