package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.remote.SupabaseGroupRepository

/**
 * Sends a reminder to a group member for the edge's amount and shows a toast telling whether it
 * was sent or failed. Used by [GroupSettlementSection].
 */
internal suspend fun sendGroupReminder(
    groupId: String,
    counterpartId: String,
    edge: SettlementEdge,
    context: Context,
) {
    // Suspends until the repository call returns; only its true or false result picks the message.
    val ok = SupabaseGroupRepository.remindGroupMember(groupId, counterpartId, edge.amountMinor)
    // The toast is shown after every attempt, sent or failed, using the given context.
    Toast.makeText(
        context,
        context.getString(if (ok) R.string.friend_reminder_sent else R.string.settle_reminder_failed),
        Toast.LENGTH_SHORT,
    ).show()
}
