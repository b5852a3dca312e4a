/*
 * A content-type function that returns null for any item passed in.
 */
package com.velvoza.app.ui.screens

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
