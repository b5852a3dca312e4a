/*
 * Marks this group's card as the revealed one, which replaces any card that was open before.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

private class GroupRevealCardAction(
    private val cardId: String,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = cardId
    }
}
