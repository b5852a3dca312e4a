/*
 * Deletes a group through the repository; the exit callback runs only after a successful delete,
 * never after a failure.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun deleteGroupAndExit(
    groupId: String,
    context: Context,
    onExitGroup: () -> Unit,
) {
    // Exceptions are caught, so a failed delete ends in the long error toast instead of
    // propagating.
    runCatching { SupabaseGroupRepository.deleteGroup(groupId) }
        .onSuccess {
            Toast.makeText(context, context.getString(R.string.group_deleted_toast), Toast.LENGTH_SHORT).show()
            onExitGroup()
        }
        .onFailure { e ->
            Toast.makeText(context, deleteGroupErrorMessage(context, e), Toast.LENGTH_LONG).show()
        }
}
