/*
 * Unarchives a friend from its card: it first collapses any revealed card, then asks
 * SupabaseFriendRepository to set that friend's archived flag to false by id.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Friend
import com.velvoza.app.data.remote.SupabaseFriendRepository

internal class ArchivedCardUnarchiveAction(
    private val f: Friend,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = null
        SupabaseFriendRepository.setArchived(f.id, false)
    }

}
