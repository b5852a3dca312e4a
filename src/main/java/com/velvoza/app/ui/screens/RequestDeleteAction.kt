/*
 * Requests deletion of a notification: it hides any revealed row, then records this id as pending
 * delete.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Notification

private class RequestDeleteAction(
    private val notification: Notification,
    private val revealedId: MutableState<String?>,
    private val pendingDeleteId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        revealedId.value = null
        pendingDeleteId.value = notification.id
    }
}
