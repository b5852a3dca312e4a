package com.velvoza.app.ui.screens

import com.velvoza.app.data.Notification
import com.velvoza.app.ui.util.NotifDateBucket

/** Entries of the notification list: a date header or a notification row. */
internal sealed interface NotifListEntry {
    /**
     * Data class equality means two headers for the same bucket compare equal.
     */
    data class Header(val bucket: NotifDateBucket) : NotifListEntry
    data class Item(val notification: Notification) : NotifListEntry
}
