/*
 * Draws one row of a lazy contacts list: it reads the contact at the given index, finds its friend
 * id and whether its card is the revealed one, picks a delete callback, and hands remembered
 * reveal, conceal and delete callbacks plus the card body to SwipeToRevealCard. Every row drawn by
 * one instance checks itself against the same revealed-card state, so rows agree on which card is
 * open. The remember slots are positional, so their order must not change between compositions.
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
class ContactsItemContent12(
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
        // If the caller left these bits unset, the composer is asked directly and 4 (changed) or 2
        // (unchanged) is stored; the index check below works the same way with 32 or 16.
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Example: with $changed 128 and neither scope nor index changed, $dirty becomes 128 or 2
        // or 16 = 146, so the first argument is false and the row may be skipped.
        if (`$composer`.shouldExecute((`$dirty` and 147) != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index is outside items, so the item count given to the list must come from
            // this same list.
            val contact = items.get(index)
            `$composer`.startReplaceGroup(-909704377)
            sourceInformation(
                `$composer`,
                "CN(c)*484@27492L40,485@27582L68,499@28707L126,482@27338L1495:HomeScreen.kt#8evxc5"
            )
            val friendId =
                contactsScreenFriendIdFor(friendsDelegate, contact)
            // Example: contactKey 42 gives "c:42"; only a row whose key makes the same string as
            // the shared revealed id shows as revealed.
            val isCardRevealed =
                contactsScreenRevealedCardIdOf(revealedCardIdDelegate) == "c:${"" + contact.contactKey}"
            // Temporary contacts get the temp-block callback, others get the friend-delete
            // callback, and non-temporary contacts without a friend id get null.
            val deleteAction: (() -> kotlin.Unit)?
            if (contact.isTemporary) {
                `$composer`.startReplaceGroup(-909006537)
                sourceInformation(`$composer`, "490@28071L47")
                sourceInformationMarkerStart(
                    `$composer`,
                    -1553342181,
                    "CC(remember):HomeScreen.kt#9igjgp"
                )
                val tempBlockChanged = `$composer`.changedInstance(contact)
                var tempBlockAction = `$composer`.rememberedValue()
                // Empty means the slot is fresh; otherwise the stored callback is reused unless a
                // different contact object arrived, so the card keeps a stable callback.
                if (tempBlockChanged || tempBlockAction == Composer.Companion.Empty) {
                    tempBlockAction = TempBlockAction8(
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
                `$composer`.startReplaceGroup(-908860155)
                sourceInformation(`$composer`, "")
                // This branch still opens a group under its own key, so its slots never line up
                // with those of the friend-delete branch.
                if (friendId == null) {
                    `$composer`.startReplaceGroup(-908860156)
                    `$composer`.endReplaceGroup()
                    deleteAction = null
                } else {
                    `$composer`.startReplaceGroup(-908860155)
                    sourceInformation(`$composer`, "*492@28219L343")
                    sourceInformationMarkerStart(
                        `$composer`,
                        -1193214211,
                        "CC(remember):HomeScreen.kt#9igjgp"
                    )
                    // The non-short-circuit or runs every changed() call, each of which updates
                    // its own slot, and the callback is rebuilt if any of the three values
                    // differs.
                    val friendDeleteChanged =
                        `$composer`.changed(friendsDelegate) or
                                `$composer`.changed(friendId) or
                                `$composer`.changedInstance(contact)
                    var friendDeleteAction = `$composer`.rememberedValue()
                    if (friendDeleteChanged || friendDeleteAction == Composer.Companion.Empty) {
                        friendDeleteAction =
                            FriendDeleteAction8(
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
            // Animates this row when it appears, disappears or moves in the list.
            val itemModifier =
                with(`$this$items`) { Modifier.animateItem() }
            // Show and hide callbacks sit in two consecutive slots keyed only on the contact
            // object; swapping these blocks would hand each the other's stored value.
            sourceInformationMarkerStart(
                `$composer`,
                -1553360716,
                "CC(remember):HomeScreen.kt#9igjgp"
            )
            val showChanged =
                `$composer`.changedInstance(contact)
            var showAction = `$composer`.rememberedValue()
            if (showChanged || showAction == Composer.Companion.Empty) {
                showAction = ShowCardAction8(
                    contact,
                    revealedCardIdDelegate
                )
                `$composer`.updateRememberedValue(showAction)
            }
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerStart(
                `$composer`,
                -1553357808,
                "CC(remember):HomeScreen.kt#9igjgp"
            )
            val hideChanged =
                `$composer`.changedInstance(contact)
            var hideAction = `$composer`.rememberedValue()
            if (hideChanged || hideAction == Composer.Companion.Empty) {
                hideAction = HideCardAction8(
                    contact,
                    revealedCardIdDelegate
                )
                `$composer`.updateRememberedValue(hideAction)
            }
            sourceInformationMarkerEnd(`$composer`)
            // The card body is wrapped with rememberComposableLambda so the content built from
            // contact and onContactClick is kept across recompositions.
            SwipeToRevealCard(
                isRevealed = isCardRevealed,
                onReveal = showAction as () -> kotlin.Unit,
                onConceal = hideAction as () -> kotlin.Unit,
                modifier = itemModifier,
                onDelete = deleteAction,
                content = rememberComposableLambda(
                    852483083,
                    true,
                    ContactCardContent8(contact, onContactClick)
                )
            )
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing relevant changed, so this row's previous output is kept.
            `$composer`.skipToGroupEnd()
        }
    }
}
