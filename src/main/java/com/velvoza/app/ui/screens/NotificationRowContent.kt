/*
 * Renders one notification through NotificationRow outside selection mode and wires its gestures
 * to shared Compose state. Opening goes through OpenNotificationAction, which sets
 * openNotification. A select gesture goes through SelectOnlyAction, which replaces selectedIds
 * with just this notification's id.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.velvoza.app.data.Friend
import com.velvoza.app.data.Notification
import com.velvoza.app.ui.components.NotificationRow

private class NotificationRowContent(
    private val notification: Notification,
    private val openNotification: MutableState<Notification?>,
    private val selectedIds: MutableState<Set<String>>,
    private val context: Context,
    private val friends: State<List<Friend>>,
) {
    @Composable
    fun Content() {
        // Keyed on the notification, so the action is rebuilt only when this row shows a different
        // notification.
        val onOpen = remember(notification) {
            OpenNotificationAction(notification, openNotification)
        }
        val onSelect = remember(notification) {
            SelectOnlyAction(notification, selectedIds)
        }
        NotificationRow(
            notification = notification,
            selected = false,
            selectionMode = false,
            onOpen = onOpen,
            onToggleSelect = onSelect,
            contextLabels = contextFor(context, friends, notification),
        )
    }
}
