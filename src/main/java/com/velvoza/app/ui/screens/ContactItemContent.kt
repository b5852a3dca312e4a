/*
 * Draws one row of a lazy contact list as a swipe-to-reveal card and picks the card's swipe
 * actions from the contact and the friend list. A card counts as open when the shared
 * revealedCardId equals "c:" plus its contact key. For example, key "abc" is open when the value
 * is "c:abc". The reveal, hide, delete and archive callbacks write either to that state or to the
 * pending states held by the caller. Each callback is remembered with keys such as the contact, so
 * recomposition reuses it until those keys change.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend

internal class ContactItemContent(
    private val items: List<com.velvoza.app.data.ContactSummary>,
    private val friends: State<List<Friend>>,
    private val revealedCardId: MutableState<String?>,
    private val pendingTempBlock: MutableState<com.velvoza.app.data.ContactSummary?>,
    private val pendingDelete: MutableState<PendingDelete?>,
    private val pendingArchive: MutableState<com.velvoza.app.data.ContactSummary?>,
    private val onContactClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val contact = items[index]
        val friendId = contactsScreenFriendIdFor(friends, contact)
        val isRevealed = revealedCardId.value == "c:${contact.contactKey}"

        // Temporary contacts get the temp-block action. Other contacts get a delete action only
        // when a friend id was found, and otherwise onDelete is null.
        val onAction: (() -> Unit)? = if (contact.isTemporary) {
            remember(contact) { ContactTempBlockAction(contact, revealedCardId, pendingTempBlock) }
        } else {
            if (friendId != null) {
                // Keying on friends and friendId as well as the contact rebuilds the delete action
                // when the friend state or the matched id changes.
                remember(friends, friendId, contact) {
                    ContactCardDeleteAction(contact, friendId, revealedCardId, friends, pendingDelete)
                }
            } else {
                null
            }
        }

            // Archive uses the same gate as delete for non-temporary contacts and needs a friend
            // id. The archive lambda clears revealedCardId before it sets pendingArchive.
            SwipeToRevealCard(
                isRevealed = isRevealed,
                onReveal = remember(contact) { ContactCardRevealAction(contact, revealedCardId) },
                onConceal = remember(contact) { ContactCardHideAction(contact, revealedCardId) },
                modifier = with(scope) { Modifier.animateItem() },
                onDelete = onAction,
                // A contact of mine can be archived; the screen refuses it while a balance is open.
                onArchive = if (friendId == null || contact.isTemporary) null else remember(contact) {
                    { revealedCardId.value = null; pendingArchive.value = contact }
                },
                content = { ContactCardSlot(contact, onContactClick)() }
            )
    }
}
