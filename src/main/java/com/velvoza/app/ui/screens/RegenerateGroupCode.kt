/*
 * Replaces a group's join code, putting the new code in the shared state or showing an error
 * toast.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun regenerateGroupCode(
    context: Context,
    groupId: String,
    code: androidx.compose.runtime.MutableState<String>,
) {
    // The let block returns Unit once it runs, so the elvis error toast fires only when getOrNull
    // gives null, as on any thrown error.
    runCatching { SupabaseGroupRepository.regenerateJoinCode(groupId) }
        .getOrNull()?.let {
            code.value = it
            Toast.makeText(context, context.getString(R.string.group_code_regenerated), Toast.LENGTH_SHORT).show()
        }
        ?: Toast.makeText(context, context.getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show()
}
