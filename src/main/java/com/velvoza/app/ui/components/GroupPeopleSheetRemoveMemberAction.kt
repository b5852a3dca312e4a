/*
 * Function object that removes a group member through SupabaseGroupRepository in a coroutine on
 * the given scope. Any failure is reported with a long Toast whose text comes from
 * removeMemberErrorMessage.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.remote.SupabaseGroupRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GroupPeopleSheetRemoveMemberAction(
    private val scope: CoroutineScope,
    private val member: GroupMember,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Returns at once; the removal runs asynchronously in the supplied scope.
        scope.launch {
            try {
                SupabaseGroupRepository.removeGroupMember(member.id)
            } catch (e: Throwable) {
                // Catching Throwable means any error from the call ends in this toast instead of
                // propagating.
                Toast.makeText(context, removeMemberErrorMessage(context, e), Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

}
