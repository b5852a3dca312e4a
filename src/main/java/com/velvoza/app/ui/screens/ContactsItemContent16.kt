/*
 * Builds one row of a lazy contacts list: the contact at the index is looked up, its friend id and
 * revealed state are worked out, a delete callback is chosen, and SwipeToRevealCard receives
 * remembered reveal, conceal and delete callbacks together with the card body. All rows drawn by
 * one instance compare themselves against one shared revealed-card state, so at most the rows
 * matching that id appear open. The remember calls rely on their position in the slot table, so
 * they must run in the same order on every composition.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.velvoza.app.data.ContactSummary

// Item content of the contacts list: each contact sits in a swipe-to-reveal card.
class ContactsItemContent16(
    private val items: List<ContactSummary>,
    private val friendsDelegate: State<*>,
    private val revealedCardIdDelegate: MutableState<*>,
    private val pendingTempBlockDelegate: MutableState<*>,
    private val pendingDeleteDelegate: MutableState<*>,
    private val onContactClick: (ContactSummary) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$dirty` = `$changed`
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // When these bits are unset by the caller, the composer is asked whether the scope changed
        // and 4 or 2 is stored; the index gets 32 or 16 the same way.
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Example: $changed 128 with scope and index unchanged gives $dirty 128 or 2 or 16 = 146,
        // making the first argument false so the row may be skipped.
        if (`$composer`.shouldExecute((`$dirty` and 147) != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // An index past the end of items throws, so the list must be given its count from this
            // same list.
            val contact = items.get(index)
            `$composer`.startReplaceGroup(2037059369)
            sourceInformation(
                `$composer`,
                "CN(c)*509@29208L40,510@29290L68,524@30316L110,507@29070L1356:HomeScreen.kt#8evxc5"
            )
            val friendId =
                contactsScreenFriendIdFor(friendsDelegate, contact)
            // Example: contactKey 7 yields "c:7"; the row is revealed only when the shared
            // revealed id is exactly that string.
            val isCardRevealed =
                contactsScreenRevealedCardIdOf(revealedCardIdDelegate) == "c:${"" + contact.contactKey}"
            // Temporary contacts use the temp-block callback, other contacts the friend-delete
            // callback, and those lacking a friend id get null.
            val deleteAction: (() -> kotlin.Unit)?
            if (contact.isTemporary) {
                `$composer`.startReplaceGroup(2037710678)
                sourceInformation(`$composer`, "515@29752L47")
                sourceInformationMarkerStart(
                    `$composer`,
                    1728301612,
                    "CC(remember):HomeScreen.kt#9igjgp"
                )
                val tempBlockChanged = `$composer`.changedInstance(contact)
                var tempBlockAction = `$composer`.rememberedValue()
                // A fresh slot holds Empty; after that the stored callback survives recompositions
                // until a different contact object is passed, so the card's callback keeps its
                // identity.
                if (tempBlockChanged || tempBlockAction == Composer.Companion.Empty) {
                    tempBlockAction = TempBlockAction10(
                        contact,
                        revealedCardIdDelegate,
                        pendingTempBlockDelegate
                    )
                    `$composer`.updateRememberedValue(tempBlockAction)
                }
                deleteAction = tempBlockAction as () -> kotlin.Unit
                sourceInformationMarkerEnd(`$composer`)
                `$composer`.endReplaceGroup()
            } else {
                `$composer`.startReplaceGroup(2037840196)
                sourceInformation(`$composer`, "")
                // Even with no friend id a group is opened under a distinct key, so this branch's
                // slots stay separate from the friend-delete branch.
                if (friendId == null) {
                    `$composer`.startReplaceGroup(2037840195)
                    `$composer`.endReplaceGroup()
                    deleteAction = null
                } else {
                    `$composer`.startReplaceGroup(2037840196)
                    sourceInformation(`$composer`, "*517@29884L311")
                    sourceInformationMarkerStart(
                        `$composer`,
                        -1578704050,
                        "CC(remember):HomeScreen.kt#9igjgp"
                    )
                    // Using or instead of || makes all three changed() calls run, keeping every
                    // slot updated; a new callback is built when any of them reports a change.
                    val friendDeleteChanged =
                        `$composer`.changed(friendsDelegate) or
                                `$composer`.changed(friendId) or
                                `$composer`.changedInstance(contact)
                    var friendDeleteAction = `$composer`.rememberedValue()
                    if (friendDeleteChanged || friendDeleteAction == Composer.Companion.Empty) {
                        friendDeleteAction =
                            FriendDeleteAction10(
                                contact,
                                friendId,
                                revealedCardIdDelegate,
                                friendsDelegate,
                                pendingDeleteDelegate
                            )
                        `$composer`.updateRememberedValue(friendDeleteAction)
                    }
                    deleteAction = friendDeleteAction as () -> kotlin.Unit
                    sourceInformationMarkerEnd(`$composer`)
                    `$composer`.endReplaceGroup()
                }
                `$composer`.endReplaceGroup()
            }
            // Lets the lazy list animate this row's appearance, removal and reordering.
            val itemModifier =
                with(`$this$items`) { Modifier.animateItem() }
            // The show and hide callbacks occupy two slots in a row, both keyed only on the
            // contact object; reordering these blocks would mix up their stored values.
            sourceInformationMarkerStart(
                `$composer`,
                1728284197,
                "CC(remember):HomeScreen.kt#9igjgp"
            )
            val showChanged =
                `$composer`.changedInstance(contact)
            var showAction = `$composer`.rememberedValue()
            if (showChanged || showAction == Composer.Companion.Empty) {
                showAction = ShowCardAction10(
                    contact,
                    revealedCardIdDelegate
                )
                `$composer`.updateRememberedValue(showAction)
            }
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerStart(
                `$composer`,
                1728286849,
                "CC(remember):HomeScreen.kt#9igjgp"
            )
            val hideChanged =
                `$composer`.changedInstance(contact)
            var hideAction = `$composer`.rememberedValue()
            if (hideChanged || hideAction == Composer.Companion.Empty) {
                hideAction = HideCardAction10(
                    contact,
                    revealedCardIdDelegate
                )
                `$composer`.updateRememberedValue(hideAction)
            }
            sourceInformationMarkerEnd(`$composer`)
            // rememberComposableLambda keeps the card body built from contact and onContactClick
            // across recompositions instead of recreating it.
            SwipeToRevealCard(
                isRevealed = isCardRevealed,
                onReveal = showAction as () -> kotlin.Unit,
                onConceal = hideAction as () -> kotlin.Unit,
                modifier = itemModifier,
                onDelete = deleteAction,
                content = rememberComposableLambda(
                    2097599420,
                    true,
                    ContactCardContent10(contact, onContactClick)
                )
            )
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // No input changed, so the row's previous output is reused.
            `$composer`.skipToGroupEnd()
        }
    }
}
