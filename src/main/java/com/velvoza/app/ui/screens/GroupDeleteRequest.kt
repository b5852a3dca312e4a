/*
 * Delete swipe action that closes the revealed card and stores a PendingDelete for this group,
 * with fromMembers false, in pendingDelete. Nothing is deleted here.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.velvoza.app.data.Group

private class GroupDeleteRequest(
    private val group: Group,
    private val revealedCardId: MutableState<String?>,
    private val pendingDelete: MutableState<PendingDelete?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = null
        val deleteRequest = PendingDelete(fromMembers = false, groupId = group.id, groupName = group.name)
        pendingDelete.value = deleteRequest
    }
}
