/*
 * A no-argument callback that passes the captured friend's id to onToggle each time it is invoked.
 */
package com.velvoza.app.ui.components

import com.velvoza.app.data.Friend

private class PeopleToggleAction(
    private val onToggle: (String) -> Unit,
    private val friend: Friend,
) : () -> Unit {
    override fun invoke() = onToggle(friend.id)
}
