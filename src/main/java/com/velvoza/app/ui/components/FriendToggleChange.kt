/*
 * Checkbox change handler that ignores the new checked value and only toggles the friend's id.
 */
package com.velvoza.app.ui.components

import com.velvoza.app.data.Friend

private class FriendToggleChange(
    private val onToggle: (String) -> Unit,
    private val friend: Friend,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onToggle(friend.id)
    }
}
