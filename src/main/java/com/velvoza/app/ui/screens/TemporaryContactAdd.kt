/*
 * Adds a group member as a contact by id, then reports the outcome in a toast. On success it
 * refreshes the friend repository and shows a short toast with the given name. On any caught
 * exception it shows a long, generic failure toast instead.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import kotlinx.coroutines.CoroutineScope

internal class TemporaryContactAdd(
    private val mid: String,
    private val context: Context,
    private val name: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the add call is guarded here, so an error thrown by refresh or by a toast still
        // propagates to the caller.
        val result = runCatching {
            SupabaseGroupRepository.addMemberContact(mid)
        }
        if (result.isSuccess) {
            SupabaseFriendRepository.refresh()
            android.widget.Toast.makeText(context, context.getString(com.velvoza.app.R.string.contact_temporary_added_toast, name), android.widget.Toast.LENGTH_SHORT).show()
        }
        if (result.exceptionOrNull() != null) {
            android.widget.Toast.makeText(context, context.getString(com.velvoza.app.R.string.error_operation_failed), android.widget.Toast.LENGTH_LONG).show()
        }
    }

}
