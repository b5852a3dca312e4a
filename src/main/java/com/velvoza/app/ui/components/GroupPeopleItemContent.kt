package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.Friend
import com.velvoza.app.data.displayName

/**
 * Body of one row in [GroupPeopleSheet]'s friend list: a [PersonCard] that toggles the friend's
 * selection, followed by an 8-dp spacer.
 */
class GroupPeopleItemContent(
    private val items: List<Friend>,
    private val selected: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this throws.
        val friend = items[i]
        val isSelected = friend.id in selected.value
        // Adds or removes this friend's id from the selection.
        val onToggle = remember(isSelected, friend) {
            {
                // Assigning a new set, rather than changing the old one, is what lets Compose see
                // the change and redraw the row. Adding an id already present leaves the set as it
                // was.
                selected.value = if (isSelected) selected.value - friend.id else selected.value + friend.id
            }
        }
        // The callback is remembered per isSelected, so after a toggle it is rebuilt and the next
        // tap flips the other way.
        PersonCard(
            name = friend.displayName,
            isSelected = isSelected,
            keyId = friend.linkedProfileId ?: friend.id,
            onToggle = onToggle,
            content = personCardContent(isSelected),
        )
        Spacer(Modifier.height(8.dp))
    }
}
