/*
 * A key function that ignores its argument and always returns null.
 */
package com.velvoza.app.ui.components

object NullKeyLambda : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
