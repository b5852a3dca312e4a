package com.velvoza.app.ui.components

import android.content.Context
import com.velvoza.app.R

/** Text for a failed member removal: an open balance gets its own message. */
internal fun removeMemberErrorMessage(context: Context, e: Throwable): String =
    if ("NOT_SETTLED" in e.message.orEmpty()) {
        context.getString(R.string.group_remove_not_settled)
    } else {
        context.getString(R.string.group_remove_failed)
    }

/** Text for a failed reactivation: not allowed, or the person isn't registered. */
internal fun reactivateMemberErrorMessage(context: Context, e: Throwable): String {
    val raw = e.message.orEmpty().lowercase()
    return context.getString(
        when {
            "not_registered" in raw -> R.string.group_reactivate_error_not_registered
            "forbidden" in raw || "not allowed" in raw -> R.string.group_reactivate_error_not_allowed
            else -> R.string.error_operation_failed
        },
    )
}
