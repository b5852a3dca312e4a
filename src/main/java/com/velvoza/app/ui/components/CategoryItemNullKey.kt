/*
 * Key function that gives null for any item passed in.
 */
package com.velvoza.app.ui.components

object CategoryItemNullKey : (Any) -> Any? {
  override fun invoke(item: Any) = null
}
