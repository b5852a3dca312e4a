package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.remote.SupabaseGroupRepository

/**
 * Row content for the shopping list; each row's reveal, hide and delete callbacks
 * are remembered per item.
 */
val ShoppingListItemContent = { items: List<ShoppingListItem>,
         authorName: (String?) -> String,
         myMemberId: String?,
         canToggle: Boolean,
         canDeleteOf: (ShoppingListItem) -> Boolean,
         onRowTapOf: (ShoppingListItem) -> () -> Unit,
         revealedItemIdDelegate: MutableState<String?> ->
    val itemContent: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        val author = authorName(item.addedByMemberId)
        val isMine = myMemberId != null && item.addedByMemberId == myMemberId
        val canDelete = canDeleteOf(item)
        val isRevealed = revealedItemIdDelegate.value == item.id
        val onReveal = remember(item) { { revealedItemIdDelegate.value = item.id } }
        val onHideRevealed = remember(item) {
            {
                // Remembered per item, so a changed item gets fresh callbacks. The id comparison
                // stops this row's hide from clearing another row that was opened after it;
                // without it, a stale hide would close the wrong row.
                if (revealedItemIdDelegate.value == item.id) revealedItemIdDelegate.value = null
            }
        }
        val onDelete = remember(item) {
            {
                // Clearing first means no revealed id is left pointing at an item being removed.
                revealedItemIdDelegate.value = null
                // Runs on every call; this callback adds no confirmation step of its own.
                SupabaseGroupRepository.deleteShoppingListItem(item.id)
            }
        }
        ShoppingItemEntry(
            item = item,
            addedByName = author,
            isMine = isMine,
            addedByMemberId = item.addedByMemberId,
            canToggleDone = canToggle,
            canDelete = canDelete,
            isRevealed = isRevealed,
            onReveal = onReveal,
            onHideRevealed = onHideRevealed,
            onDelete = onDelete,
            onClick = onRowTapOf(item),
        )
    }
    itemContent
}
