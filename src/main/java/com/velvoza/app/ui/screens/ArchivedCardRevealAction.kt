/*
 * Marks this archived card as revealed by storing its "c:"-prefixed contactKey in the shared
 * revealedCardId state.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ArchivedCardRevealAction(
    private val contactKey: String,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = "c:" + contactKey
    }

}
