package com.velvoza.app.ui.screens

import android.content.Context
import com.velvoza.app.R

/** Text for a failed group delete: open balances get their own message. */
internal fun deleteGroupErrorMessage(context: Context, e: Throwable): String =
    if ("GROUP_NOT_SETTLED" in e.message.orEmpty()) {
        context.getString(R.string.group_delete_not_settled)
    } else {
        context.getString(R.string.error_operation_failed)
    }

/** Text for a failed leave: the creator can't leave the group. */
internal fun leaveGroupErrorMessage(context: Context, e: Throwable): String =
    if ("creator" in e.message.orEmpty().lowercase()) {
        context.getString(R.string.group_leave_error_creator)
    } else {
        context.getString(R.string.error_operation_failed)
    }

/** Text for a failed rejoin: a member removed by others can't rejoin on their own. */
internal fun rejoinGroupErrorMessage(context: Context, e: Throwable): String =
    if ("removed" in e.message.orEmpty().lowercase()) {
        context.getString(R.string.group_rejoin_error_removed)
    } else {
        context.getString(R.string.error_operation_failed)
    }
