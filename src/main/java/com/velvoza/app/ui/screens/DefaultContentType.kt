/*
 * Content-type function that maps every item to null.
 */
package com.velvoza.app.ui.screens

private object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
