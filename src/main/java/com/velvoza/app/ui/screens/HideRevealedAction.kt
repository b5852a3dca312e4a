/*
 * Clears the shared revealed id, but only while it still names this notification, so another row's
 * reveal is kept.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Notification

private class HideRevealedAction(
    private val notification: Notification,
    private val revealedId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (revealedId.value == notification.id) revealedId.value = null
    }
}
