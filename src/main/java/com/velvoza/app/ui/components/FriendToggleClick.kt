package com.velvoza.app.ui.components

import com.velvoza.app.data.Friend

/** Radio-button tap handler: toggles the friend's selection. */
private class FriendToggleClick(
    private val onToggle: (String) -> Unit,
    private val friend: Friend,
) : () -> Unit {
    /**
     * Passes only the friend's id; onToggle decides what a tap does.
     */
    override fun invoke() {
        onToggle(friend.id)
    }
}
