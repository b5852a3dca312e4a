/*
 * Navigates to a notification's group, or shows a short toast when no group is found.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.velvoza.app.R
import com.velvoza.app.data.Notification
import com.velvoza.app.data.remote.SupabaseGroupRepository

suspend fun openNotificationGroup(
    notification: Notification,
    onOpenGroup: (String) -> Unit,
    context: Context,
    openNotification: MutableState<Notification?>,
) {
    // The stored groupId is used first; only a null one triggers a repository lookup from the
    // settlement and transaction ids.
    val targetGroupId = notification.groupId
        ?: SupabaseGroupRepository.resolveNotificationGroupId(
            notification.settlementTxId,
            notification.transactionId,
        )
    if (targetGroupId != null) {
        // Clears the open notification before passing the id to onOpenGroup.
        openNotification.value = null
        onOpenGroup(targetGroupId)
    } else {
        Toast.makeText(context, context.getString(R.string.notif_group_unavailable), Toast.LENGTH_SHORT).show()
    }
}
