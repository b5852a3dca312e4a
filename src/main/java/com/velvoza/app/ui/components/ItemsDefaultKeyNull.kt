/*
 * Key function that discards its argument and always yields null.
 */
package com.velvoza.app.ui.components

object ItemsDefaultKeyNull : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
