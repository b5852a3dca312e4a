/*
 * Reactivates a group member by id through the repository and tells the user how it went with a
 * toast.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.remote.SupabaseGroupRepository

/**
 * Reaktiviert ein Mitglied; zeigt Erfolg bzw. Fehler als Toast.
 */
suspend fun reactivateMemberAndNotify(
    member: GroupMember,
    context: Context,
    name: String,
) {
    // Any exception from the call becomes a failed Result instead of reaching the caller.
    val result = runCatching { SupabaseGroupRepository.reactivateGroupMember(member.id) }
    result.onSuccess {
        Toast.makeText(context, context.getString(R.string.group_reactivate_toast, name), Toast.LENGTH_SHORT).show()
    }
    // A failure shows a longer toast whose message is built from the exception.
    result.onFailure { e ->
        Toast.makeText(context, reactivateMemberErrorMessage(context, e), Toast.LENGTH_LONG).show()
    }
}
