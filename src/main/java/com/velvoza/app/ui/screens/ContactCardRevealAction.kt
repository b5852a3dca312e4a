package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ContactSummary

private class ContactCardRevealAction(
    private val c: ContactSummary,
    private val revealedCardIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The "c:" prefix must match the key the toggle actions compare against.
        revealedCardIdDelegate.value = "c:" + c.contactKey
    }

}
