/*
 * Removes a group member by id through the repository, and shows a long toast only when it fails.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.remote.SupabaseGroupRepository

/**
 * Entfernt ein Mitglied aus der Gruppe; zeigt Fehler als Toast.
 */
suspend fun removeMemberAndNotify(
    member: GroupMember,
    context: Context,
) {
    // Exceptions are caught here and not rethrown, so the caller never sees them.
    val result = runCatching { SupabaseGroupRepository.removeGroupMember(member.id) }
    result.onFailure { e ->
        Toast.makeText(context, removeMemberErrorMessage(context, e), Toast.LENGTH_LONG).show()
    }
}
