package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import com.velvoza.app.R
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType

// Resolves a member id to its display name, falling back when the id is null or unknown.
private fun memberName(
    fallback: String,
    names: Map<String, String>,
    memberId: String?,
): String = memberId?.let { names[it] } ?: fallback

private fun readExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun writeExpanded(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readText(state: MutableState<String>): String = state.value

private fun readAdded(state: MutableState<Boolean>): Boolean = state.value

private fun writeAdded(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readSuggestion(state: MutableState<Pair<String, List<String>>?>): Pair<String, List<String>>? = state.value

private fun addItem(
    groupId: String,
    textState: MutableState<String>,
    addedState: MutableState<Boolean>,
    text: String,
) {
    SupabaseGroupRepository.addShoppingListItem(groupId, text)
    // The field is cleared and the added flag is raised only after the add request has been
    // issued.
    writeText(textState, "")
    writeAdded(addedState, true)
}

// Returns up to 4 distinct existing item texts similar to "name". "Similar" = case/whitespace-insensitive
// equal, OR they share at least one substantive word (length >= 4).
private fun findSimilar(
    items: List<ShoppingListItem>,
    name: String,
): List<String> {
    val normalized = name.trim().lowercase()
    val words = name.wordsOf().toSet()
    return items
        .map { it.text }
        .filter { existing ->
            val existingNorm = existing.trim().lowercase()
            if (existingNorm == normalized) return@filter true
            // Names with no word of 4 or more characters, such as "Tea", match only an exact
            // entry, so short words never match everything.
            if (words.isEmpty()) return@filter false
            existing.wordsOf().any { it in words }
        }
        .distinct()
        .take(4)
}

/**
 * Splits on runs of anything but letters and digits. "Oat-milk 2L" gives "oat", "milk" and "2l",
 * and only "milk" is kept. Empty pieces from leading separators fall to the length filter.
 */
private fun String.wordsOf(): List<String> =
    trim().lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 4 }

private fun submit(
    textState: MutableState<String>,
    items: List<ShoppingListItem>,
    suggestionState: MutableState<Pair<String, List<String>>?>,
    groupId: String,
    addedState: MutableState<Boolean>,
) {
    // Only the trimmed text is checked and stored, so blank input is never sent.
    val t = readText(textState).trim()
    if (t.isEmpty()) return
    val similar = findSimilar(items, t)
    // When similar items exist, nothing is added. The trimmed text and up to 4 matches are kept as
    // a pending suggestion, and the field keeps its text so the entry can still be confirmed or
    // changed.
    if (similar.isNotEmpty()) {
        writeSuggestion(suggestionState, t to similar)
        return
    }
    addItem(groupId, textState, addedState, t)
}

private fun readOtherText(state: MutableState<String>): String = state.value

private fun readConvertOpen(state: MutableState<Boolean>): Boolean = state.value

private fun writeConvertOpen(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun toggleExpanded(state: MutableState<Boolean>) {
    writeExpanded(state, !readExpanded(state))
}

@Suppress("LongParameterList")
private fun LazyListScope.buildItems(
    items: List<ShoppingListItem>,
    taken: List<ShoppingListItem>,
    isEnabled: Boolean,
    isAdmin: Boolean,
    isOwner: Boolean,
    myMemberId: String?,
    shoppingList: State<ShoppingList?>,
    canEdit: Boolean,
    onEditItem: (ShoppingListItem) -> Unit,
    pendingDeleteState: MutableState<ShoppingListItem?>,
) {
    val canModify = { item: ShoppingListItem -> canModifyItem(isEnabled, isAdmin, isOwner, myMemberId, shoppingList, item) }
    val toggle = { item: ShoppingListItem -> toggleAction(canEdit, item) }

    items(items, key = { it.id }) { item ->
        ShoppingItemRow(
            item = item,
            onEditItem = onEditItem,
            myMemberId = myMemberId,
            canEdit = canEdit,
            canModify = canModify,
            toggle = toggle,
            pendingDeleteState = pendingDeleteState,
        )
    }
    if (taken.isNotEmpty()) {
        // This fixed key must not equal any item id.
        item(key = "__taken_header__") { TakenHeader() }
        // Ids are keys in the same lazy list as the first section, so an item in both lists would
        // give a duplicate key.
        items(taken, key = { it.id }) { item ->
            ShoppingItemRow(
                item = item,
                onEditItem = onEditItem,
                myMemberId = myMemberId,
                canEdit = canEdit,
                canModify = canModify,
                toggle = toggle,
                pendingDeleteState = pendingDeleteState,
            )
        }
    }
}

// Admins and owners may always modify items; others only their own items, and only
// when the list is not restricted to its creator.
private fun canModifyItem(
    isEnabled: Boolean,
    isAdmin: Boolean,
    isOwner: Boolean,
    myMemberId: String?,
    shoppingList: State<ShoppingList?>,
    item: ShoppingListItem,
): Boolean {
    // A disabled screen blocks changes even for admins and owners.
    if (!isEnabled) return false
    if (isAdmin || isOwner) return true
    val list = readShoppingList(shoppingList)
    // With no list loaded, the policy check passes and ownership alone decides. A null member id
    // never matches.
    return list?.itemsPolicy != "creator_only" && myMemberId != null && item.addedByMemberId == myMemberId
}

// Returns the check toggle for an item, or null when checking is not allowed.
private fun toggleAction(
    canEdit: Boolean,
    item: ShoppingListItem,
): (() -> Unit)? =
    if (canEdit) {
        { SupabaseGroupRepository.toggleShoppingListItem(item.id, !item.checked) }
    } else {
        // Null leaves the row without a check action.
        null
    }

@Composable
private fun RowScope.ShoppingInputField(
    colors: SplittoColors,
    text: MutableState<String>,
    items: List<ShoppingListItem>,
    groupId: String,
    suggestion: MutableState<Pair<String, List<String>>?>,
    added: MutableState<Boolean>,
) {
    BasicTextField(
        value = readText(text),
        onValueChange = { if (it.length <= 200) writeText(text, it) },
        singleLine = true,
        textStyle = SplittoType.txName.copy(color = colors.txt),
        cursorBrush = SolidColor(colors.green),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Send),
        keyboardActions = KeyboardActions(onSend = { submit(text, items, suggestion, groupId, added) }),
        modifier = Modifier.weight(1f),
        decorationBox = { inner ->
            if (readText(text).isEmpty()) {
                Text(
                    text = stringResource(R.string.shopping_list_input_placeholder),
                    color = colors.txt3,
                    style = SplittoType.txName,
                )
            }
            inner()
        },
    )
}

private fun submitFromButton(
    text: MutableState<String>,
    items: List<ShoppingListItem>,
    suggestion: MutableState<Pair<String, List<String>>?>,
    groupId: String,
    added: MutableState<Boolean>,
) {
    submit(text, items, suggestion, groupId, added)
}

private fun openConvert(convert: MutableState<Boolean>) { writeConvertOpen(convert, true) }

private fun confirmConvert(
    groupId: String,
    onConverted: () -> Unit,
    convert: MutableState<Boolean>,
    amount: Long,
    payerMemberId: String,
    note: String?,
) {
    SupabaseGroupRepository.convertShoppingList(groupId, amount, payerMemberId, note)
    // The dialog closes after the convert request is issued and before the caller is told.
    writeConvertOpen(convert, false)
    onConverted()
}

private fun closeConvert(state: MutableState<Boolean>) { writeConvertOpen(state, false) }
