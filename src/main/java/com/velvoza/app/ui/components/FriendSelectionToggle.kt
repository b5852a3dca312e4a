package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.Friend

/**
 * Click handler for a selectable friend row. Toggles friend.id in the selection set.
 */
private class FriendSelectionToggle(
    private val isSelected: Boolean,
    private val friend: Friend,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        val state = selected
        // Decides from the flag captured at construction, not the live set. Adding an id already
        // present or removing an absent one leaves the set unchanged.
        state.value = if (isSelected) state.value - friend.id else state.value + friend.id
    }
}
