/*
 * Turns on a group's view link remotely, stores the result in the shared link state and always
 * clears the busy flag.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.remote.GroupViewLink
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun enableGroupViewLink(
    context: Context,
    groupId: String,
    link: androidx.compose.runtime.MutableState<GroupViewLink?>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
) {
    // A thrown error becomes null, and that null is also written into link, so a failed enable
    // clears any earlier link before the error toast.
    runCatching { SupabaseGroupRepository.enableGroupViewLink(groupId) }
        .getOrNull()
        .also { link.value = it; busy.value = false }
        .let { g ->
            if (g == null) {
                Toast.makeText(context, context.getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show()
            }
        }
}
