/*
 * A no-argument action that passes this notification's id and the selected-id state to toggle.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Notification

private class NotificationToggleAction(
    private val notification: Notification,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        toggle(selectedIds, notification.id)
    }
}
