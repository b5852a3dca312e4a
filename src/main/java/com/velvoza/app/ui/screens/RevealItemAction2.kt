/*
 * Builds a callback that marks one item as revealed by storing its id.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ShoppingListItem

/**
 * Any previously stored id is replaced, so the state holds one revealed item at most.
 */
internal val RevealItemAction2 = { item: ShoppingListItem, revealedItemIdDelegate: MutableState<String?> ->
    { revealedItemIdDelegate.value = item.id }
}
