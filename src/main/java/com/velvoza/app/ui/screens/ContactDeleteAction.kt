package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend
import com.velvoza.app.data.displayName

/**
 * 联系人列表 - 删除联系人：收起左滑、弹出确认删除对话框。
 */
internal class ContactDeleteAction(
    private val c: ContactSummary,
    private val id: String,
    private val revealedCardId: MutableState<String?>,
    private val friends: State<List<Friend>>,
    private val pendingDelete: MutableState<PendingDelete>
) : () -> Unit {
    override fun invoke() {
        // Collapses the swiped card before the confirmation dialog opens.
        revealedCardId.value = null
        val friend = friends.value.find { it.id == id }
        // Falls back to the summary's name when no loaded friend has this id, so the dialog always
        // gets a name.
        val displayName = friend?.displayName ?: c.displayName
        pendingDelete.value = PendingDelete(show = true, friendId = id, friendDisplayName = displayName)
    }
}
