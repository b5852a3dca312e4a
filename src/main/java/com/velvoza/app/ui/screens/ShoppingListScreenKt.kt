/*
 * Fills a lazy list with shopping rows: the items in `items` first, then, only when `taken` is
 * non-empty, a header followed by the taken items. Both groups are drawn by the same row
 * composable and share one permission lambda, one toggle lambda and one pending-delete state, so
 * both groups behave alike.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import com.velvoza.app.R
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType

/**
 * Called inside a LazyColumn-style builder; the permission inputs are gathered here once instead
 * of being passed to every row.
 */
@Suppress("LongParameterList")
private fun LazyListScope.buildItems(
    items: List<ShoppingListItem>,
    taken: List<ShoppingListItem>,
    isEnabled: Boolean,
    isAdmin: Boolean,
    isOwner: Boolean,
    myMemberId: String?,
    shoppingList: State<ShoppingList?>,
    canEdit: Boolean,
    onEditItem: (ShoppingListItem) -> Unit,
    pendingDeleteState: MutableState<ShoppingListItem?>,
) {
    // Binds every permission input except the item, so a row only supplies itself and gets the
    // answer from canModifyItem.
    val canModify = { item: ShoppingListItem -> canModifyItem(isEnabled, isAdmin, isOwner, myMemberId, shoppingList, item) }
    val toggle = { item: ShoppingListItem -> toggleAction(canEdit, item) }

    // Keys are item ids, and a lazy list rejects duplicate keys, so an id must not appear in both
    // lists.
    items(items, key = { it.id }) { item ->
        ShoppingItemRow(
            item = item,
            onEditItem = onEditItem,
            myMemberId = myMemberId,
            canEdit = canEdit,
            canModify = canModify,
            toggle = toggle,
            pendingDeleteState = pendingDeleteState,
        )
    }
    // With no taken items, neither the header nor the second group is added.
    if (taken.isNotEmpty()) {
        // This fixed key must never equal an item id, or it collides with a row's key.
        item(key = "__taken_header__") { TakenHeader() }
        items(taken, key = { it.id }) { item ->
            ShoppingItemRow(
                item = item,
                onEditItem = onEditItem,
                myMemberId = myMemberId,
                canEdit = canEdit,
                canModify = canModify,
                toggle = toggle,
                pendingDeleteState = pendingDeleteState,
            )
        }
    }
}
