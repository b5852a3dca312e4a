/*
 * Replaces the whole selection with a set holding only this notification's id, dropping any
 * earlier selections.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Notification

internal class SelectOnlyAction(
    private val notification: Notification,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectedIds.value = setOf(notification.id)
    }
}
