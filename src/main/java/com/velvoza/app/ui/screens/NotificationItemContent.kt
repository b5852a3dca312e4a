/*
 * Renders one lazy-list entry picked from items by index, either a section header or a
 * notification row. It shares screen state with the caller through the holders it is given:
 * selectedIds for checked ids, revealedId for the one card showing its delete action,
 * pendingDeleteId for the id handed over for deletion, and openNotification for the id to open.
 * Clicks only write these holders, and the caller reads them back to act. selectionMode picks
 * between a checkbox row and a swipe card.
 */
package com.velvoza.app.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velvoza.app.data.Friend
import com.velvoza.app.ui.components.NotificationRow
import com.velvoza.app.ui.theme.SplittoTheme

// Content of one notifications list entry: a section header, or a notification that is either
// selectable (selection mode) or swipeable to reveal its delete action.
class NotificationItemContent(
    private val items: List<NotifListEntry>,
    private val selectionMode: Boolean,
    private val selectedIds: MutableState<Set<String>>,
    private val context: Context,
    private val friends: State<List<Friend>>,
    private val revealedId: MutableState<String?>,
    private val pendingDeleteId: MutableState<String?>,
    private val openNotification: MutableState<String?>,
) {
        /**
         * Called once per list slot; index must lie within items, or the lookup throws.
         */
        @Composable
        operator fun invoke(
            scope: LazyItemScope,
            index: Int,
        ) {
            val entry = items[index]
            if (entry is NotifListEntry.Header) {
              NotifSectionHeader(entry.bucket)
            } else {
              val n = (entry as NotifListEntry.Item).notification
              val checked = n.id in selectedIds.value
              if (selectionMode) {
                Row(
                  modifier = Modifier.fillMaxWidth(),
                  verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                  Spacer(Modifier.width(8.dp))
                  Checkbox(
                    checked = checked,
                    onCheckedChange = remember<(Boolean) -> Unit>(n) { { _ ->
                      val old = selectedIds.value
                      // Toggles membership. With {a,b}, tapping b leaves {a} and tapping c gives
                      // {a,b,c}. A new set is assigned so that readers of the state see the
                      // change.
                      selectedIds.value = if (n.id in old) old - n.id else old + n.id
                    } },
                    colors = CheckboxDefaults.colors(checkedColor = SplittoTheme.colors.green, uncheckedColor = SplittoTheme.colors.txt2)
                  )
                  // Tapping the row toggles the same way as the checkbox, so both stay in step
                  // through selectedIds.
                  NotificationRow(
                    notification = n,
                    isSelectionMode = true,
                    isChecked = checked,
                    onClick = remember<() -> Unit>(n) { { val old = selectedIds.value
                      selectedIds.value = if (n.id in old) old - n.id else old + n.id } },
                    onLongClick = remember<() -> Unit> { { } },
                    modifier = Modifier.weight(1f),
                    contextLine = NotificationsScreen_contextFor(context, friends, n)
                  )
                }
              } else {
                // Only the card whose id matches revealedId shows its action, so revealing one
                // card hides any other.
                val isRevealed = revealedId.value == n.id
                // The second callback clears revealedId only when this card owns it, which leaves
                // another card's reveal untouched. The third hides the card before marking it for
                // deletion.
                SwipeToRevealCard(
                  isRevealed,
                  remember<() -> Unit>(n) { { revealedId.value = n.id } },
                  remember<() -> Unit>(n) { { if (revealedId.value == n.id) revealedId.value = null } },
                  remember<() -> Unit>(n) { { revealedId.value = null; pendingDeleteId.value = n.id } }
                ) {
                  // A long press replaces the whole selection with this id alone.
                  NotificationRow(
                    notification = n,
                    isSelectionMode = false,
                    isChecked = false,
                    onClick = { openNotification.value = n.id },
                    onLongClick = { selectedIds.value = setOf(n.id) },
                    contextLine = NotificationsScreen_contextFor(context, friends, n)
                  )
                }
              }
            }
        }
}
