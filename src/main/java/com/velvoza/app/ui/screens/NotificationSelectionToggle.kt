/*
 * A selection callback that passes this notification's id and the shared selected-id state to
 * toggle each time it is invoked.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Notification

private class NotificationSelectionToggle(
    private val notification: Notification,
    private val selectedIds: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        toggle(selectedIds, notification.id)
    }
}
