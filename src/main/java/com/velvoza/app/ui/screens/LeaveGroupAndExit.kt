/*
 * Leaves a group through the repository; the exit callback runs only after leaving succeeds.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun leaveGroupAndExit(
    groupId: String,
    context: Context,
    onExitGroup: () -> Unit,
) {
    // Errors are caught, and the long toast's text comes from leaveGroupErrorMessage with the
    // caught exception.
    runCatching { SupabaseGroupRepository.leaveGroup(groupId) }
        .onSuccess {
            Toast.makeText(context, context.getString(R.string.group_left_toast), Toast.LENGTH_SHORT).show()
            onExitGroup()
        }
        .onFailure { e ->
            Toast.makeText(context, leaveGroupErrorMessage(context, e), Toast.LENGTH_LONG).show()
        }
}
