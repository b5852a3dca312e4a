package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/** Bullet list with one line per entry, each cut to a single line. */
@Composable
private fun BulletList(list: List<String>) {
    Column {
        // An empty list renders an empty Column.
        list.forEach { line ->
            Text(
                text = "• $line",
                style = SplittoType.meta,
                color = SplittoTheme.colors.txt2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Confirm button: clears the pending confirmation, then adds the item. */
@Composable
private fun AddItemButton(
    author: String,
    text: String,
    pending: MutableState<Pair<String, List<String>>?>,
    input: MutableState<String>,
    focus: MutableState<Boolean>,
) {
    // hoisted so the button onClick reuses the same lambda when inputs stay the same.
    val onClick = remember(author, text) {
        {
            // The confirmation is cleared before the item is added, so it is gone whatever
            // addShoppingItem then does with the input and focus state.
            pending.value = null
            addShoppingItem(author, input, focus, text)
        }
    }

    TextButton(
        onClick = onClick,
        content = { Text(Strings.ADD_ITEM_SEMANTICS_LABEL) },
    )
}

/** Clears the pending confirmation. */
@Composable
private fun ClearButton(pending: MutableState<Pair<String, List<String>>?>) {
    // hoisted so the button onClick reuses the same lambda when inputs stay the same.
    val onClick = remember {
        {
            // Only author and text key the lambda in AddItemButton, while this one has no keys, so
            // it keeps the pending state object from its first composition.
            pending.value = null
        }
    }

    TextButton(
        onClick = onClick,
        content = { Text(Strings.DISCARD) },
    )
}

/** Shopping item row, wrapped in a swipe-to-reveal card when it can be deleted. */
@Composable
private fun ShoppingItemEntry(
    item: ShoppingListItem,
    author: String,
    isSelf: Boolean,
    authorMemberId: String,
    checkEnabled: Boolean,
    canDelete: Boolean,
    isRevealed: Boolean,
    onReveal: () -> Unit,
    onConceal: () -> Unit,
    onDelete: () -> Unit,
    onTap: () -> Unit,
) {
    // Only deletable items get the swipe gesture, and other rows render bare with nothing to
    // reveal.
    if (canDelete) {
        SwipeToRevealCard(
            isRevealed = isRevealed,
            onReveal = onReveal,
            onConceal = onConceal,
            onDelete = onDelete,
        ) {
            ShoppingItemRow(item, author, isSelf, authorMemberId, checkEnabled, onTap)
        }
    } else {
        // The same arguments are passed as in the swipe branch, so a row looks the same whether or
        // not it can be deleted.
        ShoppingItemRow(item, author, isSelf, authorMemberId, checkEnabled, onTap)
    }
}

/** Section label followed by a divider line filling the rest of the row. */
@Composable
private fun TakenSectionHeader(label: String) {
    val colors = SplittoTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With softWrap off and one line allowed, the label keeps its full width on a single line.
        Text(
            text = label,
            style = SplittoType.fieldLabel,
            color = colors.txt3,
            maxLines = 1,
            softWrap = false,
        )
        // weight(1f) gives the divider whatever width is left after the label and the 10dp gap.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(1.dp)
                .background(colors.line),
        )
    }
}
