/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.velvoza.app.ui.screens

import com.velvoza.app.data.ShoppingListItem

/**
 * items[i] throws when i is outside 0 until items.size.
 */
val ItemContentTypeLookup = { contentType: (ShoppingListItem) -> Any?, items: List<ShoppingListItem> ->
    { i: Int -> contentType(items[i]) }
}
