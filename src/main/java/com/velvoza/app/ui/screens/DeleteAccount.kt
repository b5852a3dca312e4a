/*
 * Deletes the account remotely, then wipes every local table and signs out; if deletion fails, it
 * resets the caller's deleting and dialog flags through the callbacks and shows an error toast
 * instead.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast

import com.velvoza.app.R
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.supabase

import io.github.jan.supabase.auth.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performDeleteAccount(
    context: Context,
    isDeleting: (Boolean) -> Unit,
    showDeleteDialog: (Boolean) -> Unit
) {
    val success = SupabaseProfileRepository.deleteAccount()
    if (success) {
        // A failure while clearing local data does not prevent signing out.
        runCatching {
            // The clear runs on the IO dispatcher so the blocking wipe stays off the calling
            // thread.
            withContext(Dispatchers.IO) { LocalDatabase.db.clearAllTables() }
        }
        supabase.auth.signOut()
    } else {
        isDeleting(false)
        showDeleteDialog(false)
        Toast.makeText(
            context,
            context.getString(R.string.profile_delete_error),
            Toast.LENGTH_LONG
        ).show()
    }
}
