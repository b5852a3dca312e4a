package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.velvoza.app.R
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.supabase

import io.github.jan.supabase.auth.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun deleteAccount(
    context: Context,
    deleting: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>
) {
    // A false result leaves the session and local data untouched, closes the dialog and shows an
    // error.
    val success = SupabaseProfileRepository.deleteAccount()
    if (success) {
        // A failure while clearing local data does not prevent signing out.
        runCatching {
            withContext(Dispatchers.IO) { LocalDatabase.db.clearAllTables() }
        }
        supabase.auth.signOut()
    } else {
        // Only this path resets the flags; after a successful deletion they stay set while signing
        // out.
        deleting.value = false
        showDeleteDialog.value = false
        Toast.makeText(
            context,
            context.getString(R.string.profile_delete_error),
            Toast.LENGTH_LONG
        ).show()
    }
}
