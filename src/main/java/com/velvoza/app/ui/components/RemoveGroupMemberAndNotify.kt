/*
 * Removes a group member through SupabaseGroupRepository and reports the result with a toast: a
 * short one naming the member on success, a long one on failure.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun removeGroupMemberAndNotify(
    member: GroupMember,
    context: Context,
    name: String,
) {
    // Any exception from the removal is kept in r rather than thrown, so this function returns
    // normally when removal fails.
    val r = runCatching { SupabaseGroupRepository.removeGroupMember(member.id) }
    if (r.isSuccess) {
        Toast.makeText(
            context,
            context.getString(R.string.group_remove_member_toast, name),
            Toast.LENGTH_SHORT,
        ).show()
    }
    r.onFailure { e ->
        val msg = when {
            // A message containing NOT_SETTLED gets text naming the member; any other failure,
            // including a null message, gets the generic error.
            e.message?.contains("NOT_SETTLED") == true ->
                context.getString(R.string.group_remove_member_not_settled, name)
            else -> context.getString(R.string.error_operation_failed)
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
