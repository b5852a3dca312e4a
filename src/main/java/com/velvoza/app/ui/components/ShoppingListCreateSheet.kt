/*
 * Shows a two-step bottom sheet that collects a list name, a member visibility scope and an edit
 * policy, then hands them to onCreate. All input lives in remembered state at the top of the
 * composable, and showPolicy switches both the footer buttons and the body between the two steps.
 * Because that state sits above the branch, moving back and forth keeps the name, scope and
 * checked members. Only submit turns the state into the arguments for onCreate, and the sheet does
 * not close itself after calling it.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.isRemoved
import com.velvoza.app.data.resolveName
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Bottom sheet for creating a group shopping list. Two steps:
 *
 *   1. Name the list (required - Next and Create stay disabled until non-blank),
 *      then optionally select which members may see it (defaults to all). "Next"
 *      advances to step 2.
 *   2. Choose the policy - everyone or creator only - before creating.
 *
 * [defaultName] pre-fills the name field.
 *
 * Removed members are filtered out (they cannot be selected). When "some" is
 * chosen, the current user is always included in the visible members.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShoppingListCreateSheet(
    members: List<GroupMember>,
    myFriends: List<Friend>,
    defaultName: String,
    onCreate: (name: String, visibleTo: List<String>, policy: String) -> Unit,
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val c = SplittoTheme.colors
    // Current user first.
    val active = remember(members) {
        // isCurrentUser sorts true before false, and the sort is stable, so every other member
        // keeps its order from members.
        members.filterNot(GroupMember::isRemoved).sortedByDescending { it.isCurrentUser }
    }
    // This is null when the current user is not among the active members, for example when their
    // own entry is removed; then no row is locked and nobody is added automatically.
    val currentUserId = remember(active) { active.firstOrNull { it.isCurrentUser }?.id }

    // There is no key, so a defaultName that changes after the first composition does not replace
    // what is already in the field.
    var name by remember { mutableStateOf(defaultName) }
    var memberScope by remember { mutableStateOf(false) } // false = all
    // Default: current user preselected (if present).
    var selected by remember(currentUserId) {
        mutableStateOf(currentUserId?.let { setOf(it) } ?: emptySet<String>())
    }
    var creatorOnly by remember { mutableStateOf(false) }
    var showPolicy by remember { mutableStateOf(false) }

    // Recomputed on every recomposition; a name of only spaces counts as blank, so it blocks both
    // Next and Create.
    val canCreate = name.isNotBlank()

    fun submit() {
        // This repeats the button's enabled check, so a late click after the name was cleared
        // sends nothing.
        if (!canCreate) return
        val visibleTo = if (memberScope) {
            (selected + listOfNotNull(currentUserId)).toList()
        } else {
            // With "all", the list holds every active member id, so removed members are never
            // included.
            active.map { it.id }
        }
        // Only surrounding whitespace is trimmed: " Weekly " becomes "Weekly". The policy is sent
        // as one of two fixed strings.
        onCreate(name.trim(), visibleTo, if (creatorOnly) "creator_only" else "all")
    }

    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.shopping_list_create_title),
        sheetState = sheetState,
        footer = {
            if (!showPolicy) {
                SplittoGhostButton(stringResource(R.string.common_cancel), onDismiss, modifier = Modifier.weight(1f))
                // Next only switches to step 2; nothing is created until the Create button in the
                // other branch calls submit.
                SplittoPrimaryButton(
                    stringResource(R.string.common_next),
                    { showPolicy = true },
                    Modifier.weight(1f),
                    canCreate,
                    null,
                )
            } else {
                // Back only hides step 2, so every choice made so far is still there on return.
                SplittoGhostButton(stringResource(R.string.common_back), { showPolicy = false }, modifier = Modifier.weight(1f))
                SplittoPrimaryButton(
                    stringResource(R.string.shopping_list_create_cta),
                    onClick = { submit() },
                    enabled = canCreate,
                    modifier = Modifier.weight(1f),
                )
            }
        },
    ) {
        // This branch matches the footer's, so each step's body always appears with that step's
        // buttons.
        if (!showPolicy) {
            SheetFieldLabel(stringResource(R.string.shopping_list_name_label))
            SplittoFieldBox {
                BasicTextField(
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    textStyle = SplittoType.txName.copy(color = c.txt),
                    cursorBrush = SolidColor(c.green),
                    modifier = Modifier.weight(1f),
                    decorationBox = { inner ->
                        if (name.isEmpty()) {
                            // The label text doubles as a dimmed placeholder and shows only while
                            // the field is fully empty, not while it holds spaces.
                            Text(stringResource(R.string.shopping_list_name_label), style = SplittoType.txName, color = c.txt3)
                        }
                        inner()
                    },
                )
            }

            Spacer(Modifier.height(18.dp))
            SheetFieldLabel(stringResource(R.string.shopping_list_members_label))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                SplittoSelectorOption(
                    text = stringResource(R.string.shopping_list_members_all),
                    selected = !memberScope,
                    onClick = { memberScope = false },
                    modifier = Modifier.weight(1f),
                )
                SplittoSelectorOption(
                    text = stringResource(R.string.shopping_list_members_some),
                    selected = memberScope,
                    onClick = { memberScope = true },
                    modifier = Modifier.weight(1f),
                )
            }

            // The checklist appears only in "some" mode; in "all" mode submit ignores selected
            // entirely.
            if (memberScope) {
                Spacer(Modifier.height(12.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth()) {
                    active.forEach { m ->
                        val isMe = m.id == currentUserId
                        // The current user is shown checked even if their id is not in selected,
                        // which matches submit always adding them.
                        val checked = isMe || m.id in selected
                        val label = m.resolveName(myFriends)
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .clickable(enabled = !isMe, onClick = {
                                    selected = if (m.id in selected) selected - m.id else selected + m.id
                                })
                                .padding(horizontal = 4.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(
                                checked = checked,
                                onCheckedChange = if (isMe) null else { v ->
                                    selected = if (v) selected + m.id else selected - m.id
                                },
                                enabled = !isMe,
                                colors = CheckboxDefaults.colors(
                                    checkedColor = c.green,
                                    uncheckedColor = c.txt2,
                                    disabledCheckedColor = c.green,
                                ),
                            )
                            Spacer(Modifier.width(6.dp))
                            // The avatar uses the same resolved label as the text, so the two
                            // always match.
                            InitialAvatar(label, size = 36.dp)
                            Spacer(Modifier.width(12.dp))
                            Text(
                                text = label,
                                style = SplittoType.cardName,
                                color = c.txt,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        } else {
            // Step 2 sets only creatorOnly, and submit maps it to "creator_only" or "all".
            SheetFieldLabel(stringResource(R.string.shopping_list_policy_label))
            // This option reuses the "all members" string for the everyone policy.
            SplittoSelectorOption(
                text = stringResource(R.string.shopping_list_members_all),
                selected = !creatorOnly,
                onClick = { creatorOnly = false },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(10.dp))
            SplittoSelectorOption(
                text = stringResource(R.string.shopping_list_policy_creator_only),
                selected = creatorOnly,
                onClick = { creatorOnly = true },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.shopping_list_policy_hint), style = SplittoType.meta, color = c.txt3)
        }
    }
}
