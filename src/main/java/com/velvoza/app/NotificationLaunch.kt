package com.velvoza.app

import androidx.compose.runtime.mutableStateOf

/** Bridge for launching the app straight to the Notifications screen. */
object NotificationLaunch {
    /** Boolean extra set on the launcher intent to open the Notifications screen. */
    const val EXTRA_OPEN_NOTIFICATIONS = "com.velvoza.app.OPEN_NOTIFICATIONS"
    /**
     * Compose state, so composables reading openNotifications recompose whenever it is set.
     */
    private val openNotificationsState = mutableStateOf(false)
    var openNotifications: Boolean
        get() = openNotificationsState.value
        set(value) { openNotificationsState.value = value }
}
