/*
 * Supplies row content for lazy lists. The first class casts an untyped entry to a ShoppingList
 * and draws its card. The second builds a shopping list item row, working out the author name,
 * ownership, delete permission and reveal state before handing everything to ShoppingItemEntry.
 * All rows share one MutableState that holds the id of the single revealed row, so revealing one
 * row conceals whichever row was revealed before.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.components.ShoppingListCard

class ShoppingListItemContent(
    private val items: List<Any?>,
    private val onOpenList: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be in range, and the cast throws ClassCastException if the entry at that
        // index is not a ShoppingList.
        val list = items[index] as ShoppingList
        ShoppingListCard(list, onOpenList)
    }
}

/**
 * Per-row content for the shopping list items: resolves the row's data (author,
 * permissions, reveal state) and the stable per-item reveal and delete actions, then
 * delegates to the item entry.
 */
internal class ShoppingListItemRowContent(
    private val items: List<ShoppingListItem>,
    private val authorNameOf: (String?) -> String,
    private val myMemberId: String?,
    private val canToggle: Boolean,
    private val canDeleteOf: (ShoppingListItem) -> Boolean,
    private val onRowTapOf: (ShoppingListItem) -> (() -> Unit)?,
    private val revealedItemId: MutableState<String?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val author = authorNameOf(item.addedByMemberId)
        // A null member id never counts as mine, even when the item's author id is also null.
        val isMine = myMemberId != null && item.addedByMemberId == myMemberId
        val canDelete = canDeleteOf(item)
        val isRevealed = revealedItemId.value == item.id
        // Keying remember on the item keeps the same lambda instance across recompositions until
        // the item itself changes.
        val reveal = remember(item) { { revealedItemId.value = item.id } }
        val hide = remember(item) {
            {
                // This only clears the state while this row is still the revealed one, so
                // concealing a stale row cannot hide another row that was revealed since.
                if (revealedItemId.value == item.id) {
                    revealedItemId.value = null
                }
            }
        }
        val onDelete = remember(item) {
            {
                // The reveal state is cleared before the delete call, so no id is left pointing at
                // the row being removed.
                revealedItemId.value = null
                SupabaseGroupRepository.deleteShoppingListItem(item.id)
            }
        }
        ShoppingItemEntry(
            item = item,
            author = author,
            isSelf = isMine,
            authorMemberId = item.addedByMemberId,
            checkEnabled = canToggle,
            canDelete = canDelete,
            isRevealed = isRevealed,
            onReveal = reveal,
            onConceal = hide,
            onDelete = onDelete,
            onTap = onRowTapOf(item),
        )
    }
}
