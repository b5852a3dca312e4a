/*
 * Returns, for one item, a callback that closes its revealed row and deletes the item remotely by
 * id.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal val DeleteItemAction = { item: ShoppingListItem, revealedItemIdDelegate: MutableState<String?> ->
    {
        // Cleared before the delete call, so the row stays closed even if deletion throws.
        revealedItemIdDelegate.value = null
        SupabaseGroupRepository.deleteShoppingListItem(item.id)
    }
}
