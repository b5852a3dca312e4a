package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlin.Pair

/**
 * Empty-state hint: an amber cart badge above a centered hint text.
 */
@Composable
private fun EmptyItemsState(modifier: Modifier = Modifier) {
    val c = SplittoTheme.colors
    // The Box fills the full width so that center alignment places the badge and hint in the
    // middle horizontally.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier.size(64.dp).clip(CircleShape).background(c.amber.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative, so it has no content description; screen readers skip it
                // and announce only the hint text below.
                Icon(Icons.Filled.ShoppingCart, contentDescription = null, modifier = Modifier.size(28.dp), tint = c.amber)
            }
            Spacer(Modifier.height(14.dp))
            // The 40dp side padding narrows the text, so a long hint wraps into centered lines
            // instead of running edge to edge.
            Text(stringResource(R.string.shopping_list_empty_hint), modifier = Modifier.padding(horizontal = 40.dp), style = SplittoType.meta, color = c.txt2, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Reading .value while composing is tracked by the snapshot system, so the composable that calls
 * this recomposes when the state changes.
 */
private fun readShoppingList(s: State<ShoppingList?>): ShoppingList? = s.value

private fun readGroup(s: State<Group?>): Group? = s.value

private fun readMembers(s: State<List<GroupMember>>): List<GroupMember> = s.value

private fun readFriends(s: State<List<Friend>>): List<Friend> = s.value

private fun writeSearchText(s: MutableState<String>, v: String) {
    s.value = v
}

/**
 * Setting null clears the pending pair, and any write causes readers of this state to recompose.
 */
private fun writePendingPair(s: MutableState<Pair<String, List<String>>?>, v: Pair<String, List<String>>?) {
    s.value = v
}

internal fun writeText(s: MutableState<String>, v: String) {
    s.value = v
}
