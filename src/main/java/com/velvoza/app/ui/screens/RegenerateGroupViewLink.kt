/*
 * Requests a new group view password, writes it into the shared link state, and shows a short
 * toast for success or failure.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.velvoza.app.R
import com.velvoza.app.data.remote.GroupViewLink
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun regenerateGroupViewLink(
    context: Context,
    groupId: String,
    linkState: MutableState<GroupViewLink?>
) {
    // Any thrown exception becomes null here, so it takes the failure branch.
    val password = runCatching { SupabaseGroupRepository.regenerateGroupViewPassword(groupId) }.getOrNull()
    if (password != null) {
        val current = linkState.value
        // Only the password changes; if no link is loaded yet, the state stays null.
        linkState.value = current?.copy(password = password)
        Toast.makeText(context, context.getString(R.string.group_code_regenerated), Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, context.getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show()
    }
}
