/*
 * A function that ignores its argument and always returns null.
 */
package com.velvoza.app.ui.screens

object ShoppingListItemsNullKey : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? = null
}
