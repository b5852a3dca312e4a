package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ShoppingListItem

/** Only hide if this item is still the open one. */
internal val HideRevealedItemAction = { item: ShoppingListItem, revealedItemIdDelegate: MutableState<String?> ->
    {
        // The id check keeps a late hide from closing a different item opened since.
        if (revealedItemIdDelegate.value == item.id) revealedItemIdDelegate.value = null
    }
}
