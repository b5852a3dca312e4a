/*
 * Tap handler for a group card. A tap on the card that is currently revealed only closes it, and
 * any other tap opens the group by its id.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.velvoza.app.data.Group

private class GroupClickAction(
    private val cardId: String,
    private val onGroupClick: (String) -> Unit,
    private val group: Group,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (revealedCardId.value == cardId) {
            revealedCardId.value = null
        } else {
            onGroupClick(group.id)
        }
    }
}
