/*
 * Deletes a group remotely and clears the pending-delete state whether the call succeeds or fails,
 * so the confirmation closes either way. On failure a long toast explains why.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun deleteGroupAndReport(
    groupId: String,
    pendingDelete: MutableState<PendingDelete?>,
    context: Context,
) {
    runCatching { SupabaseGroupRepository.deleteGroup(groupId) }.onSuccess {
        pendingDelete.value = null
    }.onFailure { e ->
        val raw = e.message.orEmpty()
        val msg =
            if ("GROUP_NOT_SETTLED" in raw) {
                context.getString(R.string.group_delete_not_settled)
            } else {
                context.getString(R.string.error_operation_failed)
            }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        pendingDelete.value = null
    }
}
