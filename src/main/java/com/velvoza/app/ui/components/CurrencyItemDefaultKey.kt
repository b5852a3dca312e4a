/*
 * A key function that ignores its item and always returns null.
 */
package com.velvoza.app.ui.components

internal object CurrencyItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
