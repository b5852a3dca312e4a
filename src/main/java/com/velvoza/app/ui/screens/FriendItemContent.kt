/*
 * Draws one archived friend as a swipe-to-reveal card that offers an unarchive action and no
 * delete. The card is open when the shared revealedCardId equals "c:" plus the friend's contact
 * key, which is the same form the contact rows use.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.velvoza.app.data.Friend

internal class FriendItemContent(
    private val items: List<Friend>,
    private val revealedCardId: MutableState<String?>,
    private val onContactClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val friend = items[index]
        // The linked profile wins when it is present. A linkedProfileId of "p1" gives
        // "profile:p1", and when it is null an id of "f1" gives "friend:f1".
        val contactKey = friend.linkedProfileId?.let { "profile:$it" } ?: "friend:${friend.id}"
        val isRevealed = revealedCardId.value == "c:$contactKey"
            SwipeToRevealCard(
                isRevealed = isRevealed,
                onReveal = remember(contactKey) { ArchivedCardRevealAction(contactKey, revealedCardId) },
                onConceal = remember(contactKey) { ArchivedCardToggleAction(contactKey, revealedCardId) },
                modifier = with(scope) { Modifier.animateItem() },
                onDelete = null,
                onArchive = remember(friend) { ArchivedCardUnarchiveAction(friend, revealedCardId) },
                isArchived = true,
                actionEnabled = true,
                content = { ArchivedCardSlot(friend, onContactClick, contactKey)() }
            )
    }
}
