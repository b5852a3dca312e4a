package com.velvoza.app.ui.screens

import com.velvoza.app.data.ShoppingListItem

/**
 * Maps a list position to its item's key; the index must lie within items.
 */
val ItemKeyLookup2 = { key: (ShoppingListItem) -> Any, items: List<ShoppingListItem> ->
    { i: Int -> key(items[i]) }
}
