/*
 * Renders one row of a lazy group list as a swipeable card. Each row reads its Group by index and
 * wires reveal, conceal, delete and archive actions that write the shared revealedCardId,
 * pendingDelete and showArchived states. The card shows the current user's balance from
 * groupBalances. Because revealedCardId holds a single id, only one card counts as revealed at a
 * time.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.velvoza.app.data.Group
import com.velvoza.app.data.remote.GroupBalance

internal class GroupItemContent(
    private val items: List<Group>,
    private val userId: String,
    private val revealedCardId: MutableState<String?>,
    private val pendingDelete: MutableState<PendingDelete?>,
    private val showArchived: MutableState<Boolean>,
    private val onGroupClick: (String) -> Unit,
    private val groupBalances: State<Map<String, GroupBalance>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val g = items[i]
        val cardId = "g:${g.id}"
        val canDelete = g.createdBy != null && g.createdBy == userId
        val isRevealed = revealedCardId.value == cardId
        // Only the group's creator gets a delete action
        val onDelete: (() -> Unit)? =
            if (canDelete) {
                // remember(g) keeps one lambda per group value; it records the pending delete and
                // hides the revealed menu.
                remember(g) {
                    { pendingDelete.value = PendingDelete(false, g.id, g.name); revealedCardId.value = null }
                }
            } else {
                null
            }
        SwipeToRevealCard(
            isRevealed = isRevealed,
            onReveal = remember(cardId) { { revealedCardId.value = cardId } },
            onConceal = remember(cardId) {
                {
                    // Clears only if this card is still the revealed one, so concealing a stale
                    // card does not close another card opened since.
                    if (revealedCardId.value == cardId) revealedCardId.value = null
                }
            },
            onDelete = onDelete,
            modifier = with(scope) { Modifier.animateItem() },
            onArchive = remember(g) { GroupArchiveAction(g, revealedCardId, showArchived) },
            isArchived = showArchived.value,
            shape = GroupCardShape,
            content = {
                val bal = groupBalances.value[g.id]
                val myBalMinor = bal?.myBalanceMinor ?: 0L
                val archived = showArchived.value
                val onClick = remember(cardId, onGroupClick, g) {
                    {
                        // A tap while this card is revealed only closes it; otherwise it opens the
                        // group. In both cases any revealed card is closed.
                        if (revealedCardId.value != cardId) onGroupClick(g.id)
                        revealedCardId.value = null
                    }
                }
                GroupCard(
                    group = g,
                    myBalanceMinor = myBalMinor,
                    onClick = onClick,
                    showArchived = archived,
                )
            },
        )
    }
}
