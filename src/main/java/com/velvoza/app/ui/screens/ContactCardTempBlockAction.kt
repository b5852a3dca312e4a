/*
 * Starts a temporary block from a card: it collapses any revealed card, then sets pendingTempBlock
 * to this contact summary.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ContactSummary

private class ContactCardTempBlockAction(
    private val c: ContactSummary,
    private val revealedCardId: MutableState<String?>,
    private val pendingTempBlock: MutableState<ContactSummary?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = null
        pendingTempBlock.value = c
    }

}
