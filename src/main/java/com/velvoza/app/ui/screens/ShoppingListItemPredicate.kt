/*
 * Fixes five arguments up front and returns a per-item function that passes them to
 * shoppingItemAction.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.State
import com.velvoza.app.data.ShoppingListItem

/**
 * The flags and label keep the values from the outer call, and the same State object goes with
 * every item.
 */
val ShoppingListItemPredicate =
    { flag1: Boolean, flag2: Boolean, flag3: Boolean, label: String, state: State<*> ->
        { item: ShoppingListItem -> shoppingItemAction(flag1, flag2, flag3, label, state, item) }
    }
