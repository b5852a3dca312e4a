/*
 * Deletes an example group through the remote repository and calls onDeleted when that succeeds.
 * If anything is thrown, it clears the deleting and confirm-dialog flags and shows a long error
 * toast.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal class ExampleGroupDeleteAction(
    private val groupId: String,
    private val onDeleted: () -> Unit,
    private val context: Context,
    private val deleting: MutableState<Boolean>,
    private val showConfirm: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // runCatching turns any exception from the repository into a failed Result, so the error
        // is handled here rather than escaping to the calling coroutine.
        val result = runCatching {
            SupabaseGroupRepository.deleteExampleGroup(groupId)
        }
        if (result.isSuccess) onDeleted()
        // On failure, reset the dialog state and tell the user.
        result.exceptionOrNull()?.let {
            deleting.value = false
            showConfirm.value = false
            Toast.makeText(
                context,
                context.getString(R.string.error_operation_failed),
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
