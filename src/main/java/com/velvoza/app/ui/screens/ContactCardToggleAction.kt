/*
 * Collapses this contact card by clearing revealedCardId only when it equals this card's "c:" key,
 * so other revealed cards stay untouched.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ContactSummary

private class ContactCardToggleAction(
    private val c: ContactSummary,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val entryKey = "c:" + c.contactKey
        if (revealedCardId.value == entryKey) {
            revealedCardId.value = null
        }
    }

}
