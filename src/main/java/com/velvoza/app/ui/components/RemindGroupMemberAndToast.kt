/*
 * Sends a payment reminder to a group debtor through SupabaseGroupRepository and shows a short
 * toast saying whether it was sent.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun remindGroupMemberAndToast(
    groupId: String,
    debtorMemberId: String,
    amountMinor: Long,
    context: Context,
) {
    // The toast reports only whether remindGroupMember returned true. amountMinor is passed through
    // unchanged.
    val ok = SupabaseGroupRepository.remindGroupMember(groupId, debtorMemberId, amountMinor)
    // The toast runs on whichever dispatcher resumes this coroutine, so callers must resume on the
    // main thread.
    Toast.makeText(
        context,
        context.getString(
            if (ok) R.string.friend_reminder_sent else R.string.settle_reminder_failed,
        ),
        Toast.LENGTH_SHORT,
    ).show()
}
