/*
 * A single shared function object that ignores its argument and always returns null.
 */
package com.velvoza.app.ui.components

private object PeopleItemNullKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
