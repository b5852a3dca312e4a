/*
 * Collapses this archived card by clearing revealedCardId, but only when it still holds this
 * card's "c:" key, so another card's reveal is left untouched.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ArchivedCardToggleAction(
    private val contactKey: String,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (revealedCardId.value == "c:" + contactKey) {
            revealedCardId.value = null
        }
    }

}
