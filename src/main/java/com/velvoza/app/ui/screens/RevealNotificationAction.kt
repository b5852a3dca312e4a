/*
 * Marks this notification as the revealed one, replacing whatever id was revealed before.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Notification

private class RevealNotificationAction(
    private val notification: Notification,
    private val revealedId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        revealedId.value = notification.id
    }
}
