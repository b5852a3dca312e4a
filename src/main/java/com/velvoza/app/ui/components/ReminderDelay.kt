package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Waits 5 s, then sets the reminder flag to true.
 */
suspend fun enableReminderAfterDelay(reminderEnabled: MutableState<Boolean>) {
    // delay is cancellable, so cancelling the caller first leaves the flag unchanged.
    delay(5_000)
    reminderEnabled.value = true
}
