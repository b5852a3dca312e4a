/*
 * Runs a new-group wizard as a small state machine: `count` records the first answer and `step`
 * the current page, while the friend list comes from the friend repository as observed state. Two
 * people go from people selection to details and create a private group; several people add a
 * category step. Joining and adding a new person replace the whole sheet with other content until
 * they finish. Creation runs in a coroutine that checks for a duplicate, creates the group and
 * adds the chosen people one by one, with a `saving` flag blocking repeat taps. CountOption and
 * SheetTextField are the wizard's row and text-field building blocks.
 */
package com.velvoza.app.ui.components

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.displayName
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.SUPPORTED_CURRENCIES
import com.velvoza.app.ui.util.currencyDisplayName
import com.velvoza.app.ui.util.currencySymbol
import kotlinx.coroutines.launch

/**
 * Labels for the duplicate dialog's confirm button and title.
 */
private val okButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_ok))
}

private val groupDupTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.group_dup_title))
}

/**
 * The new-group wizard: how many people (two, several, or joining by code), who takes part, the
 * name and currency, then the category for a group of several. A group like an existing one (same
 * name, category, currency and people) is not created again: a dialog says so. Joining hands over
 * to [JoinByCodeSheetContent]. [onCreated] gets the id of the group created or joined.
 */
@Composable
fun NewGroupSheet(onDismiss: () -> Unit, onCreated: (String) -> Unit) {
    val c = SplittoTheme.colors
    // Needed to show the failure toast from inside the creation coroutine.
    val context = LocalContext.current
    // Scope tied to the sheet's composition; creation runs in it.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Null until the first answer; while null, isTwo is false, so the wizard behaves as on the
    // several-people path.
    var count by remember { mutableStateOf<PeopleCount?>(null) }
    var step by remember { mutableStateOf(WizardStep.COUNT) }
    // Friend ids chosen as members; on the two-person path it holds at most one id, since each
    // pick replaces it.
    var selected by remember { mutableStateOf(setOf<String>()) }
    var search by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    // Defaults to the app's current currency, read only at first composition.
    var currency by remember { mutableStateOf(CurrencyController.current) }
    var currencyOpen by remember { mutableStateOf(false) }
    // Stays null until a category is tapped; the Create button needs one, while Skip uses OTHER.
    var category by remember { mutableStateOf<GroupCategory?>(null) }
    var addingPerson by remember { mutableStateOf(false) }
    var showDup by remember { mutableStateOf(false) }
    // True while creation runs; it blocks a second launch and disables the Create and Next
    // buttons.
    var saving by remember { mutableStateOf(false) }
    // Collected as state so the people list recomposes when the repository's friends change.
    val friends by SupabaseFriendRepository.friends.collectAsState()
    val isTwo = count == PeopleCount.TWO

    // Choosing to join replaces the whole wizard: the joined group's id goes to onCreated, and
    // closing it dismisses the wizard.
    if (count == PeopleCount.JOIN) {
        JoinByCodeSheetContent(onJoined = onCreated, onClose = onDismiss)
        return
    }
    // The add-person form replaces the sheet until it finishes; the wizard then comes back on the
    // step it was on, since step is kept.
    if (addingPerson) {
        // The new friend is selected at once, replacing the choice on the two-person path and
        // joining it otherwise.
        AddFriendSheetContent(
            onCreate = { typed ->
                val friend = SupabaseFriendRepository.addFriend(typed, null, FriendStatus.ADDED)
                selected = if (isTwo) setOf(friend.id) else selected + friend.id
                addingPerson = false
            },
            onCancel = { addingPerson = false },
            showGroupPlaceholderHint = true,
        )
        return
    }

    // The duplicate check runs first; the people chosen are added once the group exists.
    fun create(chosen: GroupCategory) {
        // A second tap while a creation is running is ignored.
        if (saving) return
        saving = true
        scope.launch {
            try {
                // Snapshot of the selection at launch, used for both the duplicate check and the
                // member adds.
                val memberKeys = selected.toList()
                // The check gets the category's enum name, the currency, the group name and the
                // member ids; a match shows the dialog and creates nothing.
                if (SupabaseGroupRepository.checkGroupDuplicate(chosen.name, currency, name, memberKeys)) {
                    showDup = true
                } else {
                    val groupId = SupabaseGroupRepository.createGroup(name, chosen, true, currency)
                    // Members are added only after the group exists, one call each; an exception
                    // from any of them skips onCreated and shows the toast.
                    memberKeys.forEach { SupabaseGroupRepository.addGroupMember(groupId, it) }
                    // onCreated gets the new id only after every member add has returned.
                    onCreated(groupId)
                }
            } catch (t: Throwable) {
                // Any failure ends in the same generic message; onCreated isn't called and the
                // sheet stays open, so the user can try again.
                Toast.makeText(context, context.getString(R.string.error_operation_failed), Toast.LENGTH_LONG).show()
            } finally {
                // Cleared whatever the outcome, duplicate, success or failure, so the buttons
                // enable again.
                saving = false
            }
        }
    }

    // The count and people steps share the new-group title; the count step has no footer, since
    // tapping one of its options moves on.
    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(
            when (step) {
                WizardStep.DETAILS -> R.string.group_wizard_details
                WizardStep.CATEGORY -> R.string.group_wizard_category
                else -> R.string.group_new_title
            },
        ),
        footer = if (step == WizardStep.COUNT) null else {
            {
                when (step) {
                    WizardStep.CATEGORY -> {
                        // Skip creates the group at once with the OTHER category.
                        SplittoGhostButton(stringResource(R.string.group_skip), { create(GroupCategory.OTHER) }, Modifier.weight(1f))
                        SplittoPrimaryButton(
                            stringResource(R.string.common_create),
                            { category?.let { create(it) } },
                            Modifier.weight(1f),
                            category != null && !saving,
                        )
                    }
                    WizardStep.DETAILS -> {
                        // Back goes to the people step that matches the chosen count.
                        SplittoGhostButton(stringResource(R.string.common_back), {
                            step = if (isTwo) WizardStep.PEOPLE_PRIVATE else WizardStep.PEOPLE_MULTI
                        }, Modifier.weight(1f))
                        // The two-person path ends here and creates a PRIVATE group; the
                        // several-people path goes on to the category step. Both need a non-blank
                        // name.
                        SplittoPrimaryButton(
                            stringResource(if (isTwo) R.string.common_create else R.string.common_next),
                            { if (isTwo) create(GroupCategory.PRIVATE) else step = WizardStep.CATEGORY },
                            Modifier.weight(1f),
                            name.isNotBlank() && !saving,
                            if (isTwo) Icons.Filled.Add else null,
                        )
                    }
                    else -> {
                        // Going back to the count step keeps the selection; only choosing two
                        // people clears it.
                        SplittoGhostButton(stringResource(R.string.common_back), { step = WizardStep.COUNT }, Modifier.weight(1f))
                        // Next needs at least one person selected.
                        SplittoPrimaryButton(
                            stringResource(R.string.common_next),
                            {
                                // A two-person group is named after the other person until renamed.
                                if (isTwo && name.isBlank()) name = friends.firstOrNull { it.id in selected }?.displayName.orEmpty()
                                step = WizardStep.DETAILS
                            },
                            Modifier.weight(1f),
                            selected.isNotEmpty(),
                            null,
                        )
                    }
                }
            }
        },
    ) {
        // Taps on the content go to NewGroupSheetContentTapHandler, which receives the focus
        // manager; the key restarts the handler if the focus manager changes.
        Column(Modifier.fillMaxWidth().pointerInput(focusManager, NewGroupSheetContentTapHandler(focusManager))) {
            when (step) {
                WizardStep.COUNT -> {
                    CountOption(Icons.Filled.Person, stringResource(R.string.group_count_two), stringResource(R.string.group_count_two_explain)) {
                        count = PeopleCount.TWO
                        // Cleared so the two-person path never starts with several people picked
                        // on the other path.
                        selected = emptySet()
                        step = WizardStep.PEOPLE_PRIVATE
                    }
                    CountOption(Icons.Filled.Groups, stringResource(R.string.group_count_multi), stringResource(R.string.group_count_multi_explain)) {
                        // The several-people path keeps any earlier selection.
                        count = PeopleCount.MULTI
                        step = WizardStep.PEOPLE_MULTI
                    }
                    CountOption(Icons.Filled.Key, stringResource(R.string.group_count_join), stringResource(R.string.group_join_hint)) {
                        // The early return above takes over on the next recomposition.
                        count = PeopleCount.JOIN
                    }
                }
                WizardStep.PEOPLE_PRIVATE, WizardStep.PEOPLE_MULTI -> {
                    Text(
                        stringResource(if (isTwo) R.string.group_wizard_with_who else R.string.group_wizard_who_participates),
                        style = SplittoType.txName,
                        color = c.txt,
                    )
                    Text(
                        stringResource(if (isTwo) R.string.group_wizard_private_hint else R.string.group_wizard_multi_hint),
                        style = SplittoType.meta,
                        color = c.txt2,
                    )
                    Spacer(Modifier.height(12.dp))
                    SheetTextField(search, { search = it }, stringResource(R.string.group_contact_search_hint))
                    Spacer(Modifier.height(8.dp))
                    // Archived friends are never offered; the trimmed search text matches anywhere
                    // in the display name, ignoring case, and an empty search matches everyone.
                    val visible = friends.filter { !it.archived && it.displayName.contains(search.trim(), ignoreCase = true) }
                    if (visible.isEmpty()) {
                        // Tells "no friends at all" from "nothing matches"; when every friend is
                        // archived, the no-match text shows.
                        Text(
                            stringResource(if (friends.isEmpty()) R.string.group_no_contacts_yet else R.string.group_contact_search_empty),
                            style = SplittoType.meta,
                            color = c.txt3,
                            modifier = Modifier.padding(vertical = 12.dp),
                        )
                    } else {
                        // On the two-person path a tap replaces the choice, and tapping the chosen
                        // person again keeps them; otherwise a tap toggles.
                        val row = PeopleItemContent(visible, selected, { id ->
                            selected = if (isTwo) setOf(id) else if (id in selected) selected - id else selected + id
                        }, isTwo)
                        // Bounded height keeps the lazy list inside the sheet; rows are keyed by
                        // friend id.
                        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                            items(visible.size, key = { visible[it].id }) { i -> row(this, i) }
                        }
                    }
                    // Opens the add-person form in place of the sheet.
                    TextButton(onClick = { addingPerson = true }) {
                        Icon(Icons.Filled.PersonAdd, contentDescription = null, tint = c.green, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.group_new_person), color = c.green, style = SplittoType.txName)
                    }
                }
                WizardStep.DETAILS -> {
                    SheetFieldLabel(stringResource(R.string.group_name_label))
                    SheetTextField(name, { name = it }, stringResource(R.string.group_name_placeholder))
                    Spacer(Modifier.height(14.dp))
                    SheetFieldLabel(stringResource(R.string.currency_title))
                    // Tapping the currency box toggles the list; picking a currency closes it.
                    SplittoFieldBox(Modifier.clip(SplittoShapes.field).clickable { currencyOpen = !currencyOpen }) {
                        Text(
                            "${currencySymbol(currency)}  ${currencyDisplayName(currency)}",
                            style = SplittoType.txName,
                            color = c.txt,
                            modifier = Modifier.weight(1f),
                        )
                        Text(currency, style = SplittoType.meta, color = c.txt2)
                    }
                    if (currencyOpen) {
                        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 280.dp)) {
                            val item = CurrencyItemContent(SUPPORTED_CURRENCIES, currency, c) {
                                currency = it
                                currencyOpen = false
                            }
                            items(SUPPORTED_CURRENCIES.size) { i -> item(this, i) }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Shown under the currency choice on every details page.
                    Text(stringResource(R.string.group_currency_immutable_hint), style = SplittoType.meta, color = c.txt3)
                }
                WizardStep.CATEGORY -> {
                    Text(stringResource(R.string.group_wizard_category_question), style = SplittoType.txName, color = c.txt)
                    Text(stringResource(R.string.group_wizard_category_skip_hint), style = SplittoType.meta, color = c.txt2)
                    Spacer(Modifier.height(12.dp))
                    SheetFieldLabel(stringResource(R.string.group_category_optional_label))
                    // Options are laid out two to a row.
                    GroupCategory.pickable.chunked(2).forEach { pair ->
                        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            pair.forEach { option ->
                                SplittoSelectorOption(
                                    text = stringResource(option.labelRes),
                                    selected = option == category,
                                    onClick = { category = option },
                                    modifier = Modifier.weight(1f),
                                    leading = { Icon(option.icon, contentDescription = null, tint = option.color, modifier = Modifier.size(18.dp)) },
                                )
                            }
                            // A lone option in the last row is paired with an empty slot so it
                            // keeps half the width.
                            if (pair.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
        }
    }

    // Its text depends on whether the wizard is on the two-person path.
    if (showDup) {
        AlertDialog(
            onDismissRequest = { showDup = false },
            title = groupDupTitle,
            text = { Text(stringResource(if (isTwo) R.string.group_dup_private else R.string.group_dup_multi)) },
            confirmButton = { TextButton(onClick = { showDup = false }, content = okButton) },
        )
    }
}

/** One answer of the first step: icon tile, title and a line of explanation. */
@Composable
private fun CountOption(icon: ImageVector, title: String, explain: String, onClick: () -> Unit) {
    val c = SplittoTheme.colors
    // Padding before clip leaves the spacing outside the tile, and clip comes before background
    // and clickable so both the fill and the touch ripple follow the option shape.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(SplittoShapes.option)
            .background(c.cardHi)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon tile in the theme's soft green.
        Box(Modifier.size(38.dp).clip(SplittoShapes.iconButton).background(c.greenSoft), contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = null, tint = c.green, modifier = Modifier.size(20.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = SplittoType.txName, color = c.txt)
            Text(explain, style = SplittoType.meta, color = c.txt2)
        }
    }
}

/** A one-line text field in the sheet's field box, with its placeholder while empty. */
@Composable
private fun SheetTextField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    val c = SplittoTheme.colors
    SplittoFieldBox {
        // The placeholder is drawn under the input only while the value is empty.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            textStyle = SplittoType.txName.copy(color = c.txt),
            cursorBrush = SolidColor(c.green),
            modifier = Modifier.weight(1f),
            decorationBox = { inner ->
                if (value.isEmpty()) Text(placeholder, style = SplittoType.txName, color = c.txt3)
                inner()
            },
        )
    }
}
