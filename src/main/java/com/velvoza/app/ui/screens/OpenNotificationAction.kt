/*
 * Opens a notification by asking SupabaseNotificationRepository to mark its id as read, then
 * storing it in openNotification so observers can show it.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Notification
import com.velvoza.app.data.remote.SupabaseNotificationRepository

internal class OpenNotificationAction(
    private val notification: Notification,
    private val openNotification: MutableState<Notification?>,
) : () -> Unit {
    override fun invoke() {
        SupabaseNotificationRepository.markAsRead(notification.id)
        openNotification.value = notification
    }
}
