package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.ui.components.ShoppingListCard

class ShoppingListItemContent(
    private val items: List<Any?>,
    private val onOpenList: (ShoppingList) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a ShoppingList. A null or any other type makes this cast throw.
        val list = items[index] as ShoppingList
        ShoppingListCard(list, onOpenList)
    }
}
