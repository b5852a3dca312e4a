/*
 * Closes the card only if it is the one currently revealed, so a hide from a stale card leaves
 * another open card alone.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

private class GroupToggleRevealAction(
    private val cardId: String,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (revealedCardId.value == cardId) {
            revealedCardId.value = null
        }
    }
}
