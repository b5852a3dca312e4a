/*
 * Content-type function that ignores the item and always returns null.
 */
package com.velvoza.app.ui.components

object ItemsContentTypeNull : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
