/*
 * Takes any argument, null included, and always returns null.
 */
package com.velvoza.app.ui.screens

val NullContentType = { _: Any? ->
    null
}
