/*
 * Rejoins the group, then opens its balances. If the rejoin throws, a long toast shows the text
 * from rejoinGroupErrorMessage and the balances are not opened.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun rejoinGroupAndOpenBalances(
    gid: String,
    onOpenGroupBalances: (String) -> Unit,
    context: Context,
) {
    runCatching { SupabaseGroupRepository.rejoinGroup(gid) }
        .onSuccess { onOpenGroupBalances(gid) }
        .onFailure { e ->
            Toast.makeText(
                context,
                rejoinGroupErrorMessage(context, e),
                Toast.LENGTH_LONG,
            ).show()
        }
}
