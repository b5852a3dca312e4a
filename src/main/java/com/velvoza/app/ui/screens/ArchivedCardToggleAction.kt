package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ArchivedCardToggleAction(
    private val contactKey: String,
    private val revealedCardIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Does nothing unless this archived card is the one currently revealed.
        if (revealedCardIdDelegate.value == "c:" + contactKey) {
            revealedCardIdDelegate.value = null
        }
    }

}
