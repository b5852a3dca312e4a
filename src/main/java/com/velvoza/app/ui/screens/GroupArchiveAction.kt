/*
 * Swipe action that first closes the open card. It then archives the group, or unarchives it
 * through the group repository when the archived list is shown.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.velvoza.app.data.Group
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal class GroupArchiveAction(
    private val group: Group,
    private val revealedCardId: MutableState<String?>,
    private val showArchived: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = null
        if (showArchived.value) {
            SupabaseGroupRepository.unarchiveGroup(group.id)
        } else {
            SupabaseGroupRepository.archiveGroup(group.id)
        }
    }
}
