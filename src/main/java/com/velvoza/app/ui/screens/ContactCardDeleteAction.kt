/*
 * Prepares a contact's deletion from its card: it collapses any revealed card, then fills the
 * shared pendingDelete state with the id and a display name.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend
import com.velvoza.app.data.displayName

internal class ContactCardDeleteAction(
    private val c: ContactSummary,
    private val id: String,
    private val revealedCardId: MutableState<String?>,
    private val friends: State<List<Friend>>,
    private val pendingDelete: MutableState<PendingDelete?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = null
        val friend = friends.value.find { it.id == id }
        // Uses the matching friend's display name; if friends has no entry with this id, it falls
        // back to the summary's name.
        val name = friend?.displayName ?: c.displayName
        pendingDelete.value = PendingDelete(true, id, name)
    }

}
