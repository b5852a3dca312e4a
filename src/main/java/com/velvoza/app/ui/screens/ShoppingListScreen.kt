package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.resolveName
import com.velvoza.app.ui.components.FreeTextInput
import com.velvoza.app.ui.components.ShoppingListConvertSheet
import com.velvoza.app.ui.components.SplittoFieldBox
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.SplittoPrimaryButton
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController

import kotlin.Pair
import kotlin.comparisons.maxOf
import kotlinx.coroutines.flow.flowOf

/**
 * Detail screen of one shopping list: its items, the composer for new items and the
 * action that converts the list into an expense.
 */
@Composable
fun ShoppingListScreen(
    listId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SplittoTheme.colors
    // Keyed on listId so the flow is rebuilt only when another list opens. Until its first
    // emission list is null, and every flag below stays false.
    val list by remember(listId) { SupabaseGroupRepository.observeShoppingListRoom(listId) }
        .collectAsState(initial = null)
    val groupId = list?.groupId
    // Group and members follow the list's group; without a group they stay empty.
    val group by remember(groupId) {
        groupId?.let { SupabaseGroupRepository.observeGroupRoom(it) }
            ?: flowOf(null)
    }.collectAsState(initial = null)
    val members by remember(groupId) {
        groupId?.let { SupabaseGroupRepository.observeGroupMembersRoom(it) }
            ?: flowOf(emptyList())
    }.collectAsState(initial = emptyList())
    val friends by SupabaseFriendRepository.friends.collectAsState()

    // Refresh the group detail whenever the group changes; failures are ignored.
    LaunchedEffect(groupId) {
        if (groupId != null) {
            // The effect is cancelled and restarted when groupId changes, so a refresh for a
            // previous group does not run on.
            runCatching { SupabaseGroupRepository.refreshGroupDetail(groupId) }
        }
    }

    // Read outside remember so a configuration change updates the text; it is also a key of
    // resolveName.
    val formerMemberText = stringResource(R.string.shopping_list_former_member)
    // Member id -> display name as this viewer sees it.
    val nameMap = remember(members, friends) {
        members.associate { member ->
            member.id to member.resolveName(friends)
        }
    }
    // Ids without a member row read as "former member".
    val resolveName = remember(nameMap, formerMemberText) {
        { id: String? -> memberName(formerMemberText, nameMap, id) }
    }

    val currentUserId = SupabaseGroupRepository.currentUserId()
    // Your own members row; null when you are not in this group.
    val currentMember = members.firstOrNull { it.isCurrentUser }
    val memberId = currentMember?.id
    // contains() on a null memberIds yields null, so only an explicit true counts as membership.
    val isListMember = memberId != null && list?.memberIds?.contains(memberId) == true
    // currentUserId is checked for the same reason: a null user must not match a null createdBy.
    val isCreator = currentUserId != null && list?.createdBy == currentUserId
    // The createdBy null check is needed because currentUserId can be null too: two nulls would
    // compare equal and grant group-creator rights to nobody in particular.
    val isGroupCreator = group?.createdBy != null && group?.createdBy == currentUserId
    // The group creator may always add expenses; anyone else needs the group flag to be true. A
    // missing group reads as not allowed.
    val allowAddExpenses = isGroupCreator || group?.allowAddExpenses == true
    val status = list?.status
    // Any status other than "converted" counts as active, including a null status once the list
    // has loaded.
    val isActive = list != null && status != "converted"
    // Items can be added by list members; under creator_only only by the list or group creator.
    val canAddItem = isActive && isListMember &&
        (list?.itemsPolicy != "creator_only" || isCreator || isGroupCreator)
    val canEdit = isActive && isListMember
    val canConvert = canEdit && allowAddExpenses
    // Shown to viewers who see a loaded member list that does not include them.
    val showReadOnlyNote = list != null && members.isNotEmpty() && !isListMember

    val allItems = list?.items.orEmpty()
    // The viewer's own filter choice.
    var onlyMyItems by remember { mutableStateOf(false) }
    // The toggle only applies once your member id is known; until then all items show even if the
    // chip was switched on.
    val filteredItems = if (onlyMyItems && memberId != null) {
        allItems.filter { item -> item.addedByMemberId == memberId }
    } else {
        allItems
    }
    // Open items first, bought ones at the bottom, order within each group untouched.
    val toBuyItems = filteredItems.filterNot { item -> item.checked }
    // filter keeps source order, so each section keeps the list's own order.
    val doneItems = filteredItems.filter { item -> item.checked }

    val listState = rememberLazyListState()
    val focusManager = LocalFocusManager.current
    var newItem by remember { mutableStateOf("") }
    // Set only by adds made here, so items arriving from others do not move the list.
    var justAddedItem by remember { mutableStateOf(false) }
    // Label and names shown in the confirm dialog before an add goes through.
    var pendingDialog by remember { mutableStateOf<Pair<String, List<String>>?>(null) }

    // Scroll to the new bottom only after an add made on this device.
    LaunchedEffect(allItems.size) {
        // The scroll target is the last open item, because open items are laid out first. With 3
        // open and 2 bought items it is index 2. If no open item is visible, for example when the
        // filter hides it, the flag stays set for the next size change.
        if (justAddedItem && toBuyItems.isNotEmpty()) {
            listState.animateScrollToItem(toBuyItems.size - 1)
            justAddedItem = false
        }
    }

    var editingItem by remember { mutableStateOf<ShoppingListItem?>(null) }
    // Id of the one row whose delete action is revealed.
    val revealedItemId = remember { mutableStateOf<String?>(null) }
    var showConvertSheet by remember { mutableStateOf(false) }

    // Keep the bottom bar above the keyboard or the floating tab bar, whichever is taller.
    val imeBottom = WindowInsets.ime.asPaddingValues().calculateBottomPadding()
    // With the keyboard closed imeBottom is 0 and the tab-bar inset wins. With it open, the
    // keyboard height takes over once it is taller.
    val bottomInset = maxOf(imeBottom, SplittoDimens.bottomNavOverlayInset())
    // The bar is dropped only when the viewer can neither add items nor convert.
    val showBottomBar = canAddItem || canConvert

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg)
            .statusBarsPadding()
            .pointerInput(Unit) {
                // Tapping anywhere on the screen drops focus, which closes the keyboard when the
                // composer is focused.
                detectTapGestures(onTap = { focusManager.clearFocus() })
            },
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header: back, the list name and, once converted, the status label.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SplittoIconButton(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = onBack,
                    contentDescription = stringResource(R.string.common_back_cd),
                )
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // A null or blank name both fall back to the generic title.
                    Text(
                        list?.name?.takeIf { it.isNotBlank() }
                            ?: stringResource(R.string.shopping_list_fallback_name),
                        color = colors.txt,
                        style = SplittoType.sheetTitle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (status == "converted") {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            stringResource(R.string.shopping_list_status_converted),
                            color = colors.txt2,
                            style = SplittoType.meta,
                        )
                    }
                }
            }

            if (showReadOnlyNote) {
                Text(
                    stringResource(R.string.shopping_list_readonly_note),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 2.dp),
                    color = colors.txt3,
                    style = SplittoType.meta,
                    textAlign = TextAlign.Center,
                )
            }

            // "Mine" filter chip, offered to members once the list has items.
            if (list != null && memberId != null && allItems.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.End,
                ) {
                    Box(
                        modifier = Modifier
                            .clip(SplittoShapes.chip)
                            .background(if (onlyMyItems) colors.greenSoft else colors.cardHi)
                            .border(
                                1.dp,
                                if (onlyMyItems) colors.green else colors.line,
                                SplittoShapes.chip,
                            )
                            .clickable { onlyMyItems = !onlyMyItems }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    ) {
                        Text(
                            stringResource(R.string.shopping_list_filter_mine),
                            color = if (onlyMyItems) colors.green else colors.txt2,
                            softWrap = false,
                            maxLines = 1,
                            style = SplittoType.filterChip,
                        )
                    }
                }
            }

            // This checks all items, not the filtered ones. With "Mine" on and none of your items,
            // the list area stays blank rather than showing the empty state.
            if (allItems.isEmpty()) {
                EmptyItemsState(modifier = Modifier.weight(1f))
            } else {
                // With a bottom bar a small gap suffices; without one the list must
                // still scroll above the floating tab bar.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 10.dp,
                        end = 16.dp,
                        bottom = if (showBottomBar) 10.dp else SplittoDimens.bottomNavOverlayInset(),
                    ),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Open first, bought at the bottom.
                    val rows = toBuyItems + doneItems
                    val row: @Composable LazyItemScope.(Int) -> Unit = { index ->
                        // Delete only while active, for the adder or the list/group creator.
                        ShoppingListItemRowContent(
                            items = rows,
                            authorNameOf = resolveName,
                            myMemberId = memberId,
                            canToggle = canEdit,
                            canDeleteOf = { item ->
                                isActive &&
                                    (item.addedByMemberId == memberId || isCreator || isGroupCreator)
                            },
                            onRowTapOf = { item -> toggleAction(canEdit, item) },
                            revealedItemId = revealedItemId,
                        )(this, index)
                    }
                    items(toBuyItems.size, key = { rows[it].id }) { row(it) }
                    // This fixed key must not equal any item id.
                    if (doneItems.isNotEmpty()) item(key = "__taken_header__") { TakenSectionHeader(stringResource(R.string.shopping_list_section_taken)) }
                    items(doneItems.size, key = { doneItems[it].id }) { row(toBuyItems.size + it) }
                }
            }

            // Bottom bar: the composer and/or the convert button.
            if (showBottomBar) {
                // bottomInset is applied after the side padding, so the whole bar, both composer
                // and button, rises with the keyboard.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 4.dp, end = 16.dp)
                        .padding(bottom = bottomInset),
                ) {
                    // Composer — drawn only when items can be added.
                    if (canAddItem) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                    SplittoFieldBox(modifier = Modifier.weight(1f)) {
                        FreeTextInput(
                            value = newItem,
                            onValueChange = { newItem = it },
                            singleLine = false,
                            floatingBox = false,
                            placeholder = stringResource(R.string.shopping_list_input_placeholder),
                            imeAction = ImeAction.Send,
                            onImeAction = {
                                handleAddItem(newItem, allItems, listId, onDuplicate = { pendingDialog = it }) {
                                    // IME send and the send circle share one add path, including
                                    // the duplicate prompt. Only the success callback clears the
                                    // field and arms the scroll.
                                    newItem = ""; justAddedItem = true
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    // The send circle is disabled and grey until there is text to send.
                    val canSend = newItem.isNotBlank()
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(
                                if (canSend){
                                    colors.brandGreen
                                } else {
                                    colors.greySoft
                                },
                            )
                            .clickable(enabled = canSend) {
                                // The same call as the keyboard action; clickable(enabled =
                                // canSend) blocks it while the text is blank.
                                handleAddItem(newItem, allItems, listId, onDuplicate = { pendingDialog = it }) {
                                    newItem = ""; justAddedItem = true
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.Send,
                            contentDescription = stringResource(
                                R.string.shopping_list_add_cd,
                            ),
                            modifier = Modifier.size(20.dp),
                            tint = if (canSend) colors.onGreen else colors.txt3,
                        )
                    }
                    }
                    } // if (canAddItem)

                    // Convert button — stays even when items cannot be added.
                    if (canConvert) {
                        // The gap is only needed when the composer sits above the button.
                        if (canAddItem) Spacer(Modifier.height(10.dp))
                        SplittoPrimaryButton(
                            text = stringResource(R.string.shopping_list_convert_cta),
                            onClick = { showConvertSheet = true },
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = Icons.Filled.ReceiptLong,
                        )
                    }
                }
            }
        } // Column
    } // Box

    // onConvert closes the sheet, starts the conversion and leaves the screen straight away; the
    // screen does not wait for a result of the call.
    if (showConvertSheet) {
        // memberCount falls back to 0 while the list is not loaded.
        ShoppingListConvertSheet(
            members = members,
            myFriends = friends,
            listMemberCount = list?.memberIds?.size ?: 0,
            // The group's currency, else the app currency.
            currencyCode = group?.currency ?: CurrencyController.current,
            onConvert = { amount, paidBy, note ->
                showConvertSheet = false
                SupabaseGroupRepository.convertShoppingList(listId, amount, paidBy, note)
                onBack()
            },
            onDismiss = { showConvertSheet = false },
        )
    }

    // Confirming adds the label directly, skipping the duplicate check the prompt came from. It
    // then clears the composer and arms the scroll, just like a normal add. The names are listed
    // one per line.
    pendingDialog?.let { (label, participants) ->
        AlertDialog(
            onDismissRequest = { pendingDialog = null },
            confirmButton = {
                TextButton(onClick = {
                    SupabaseGroupRepository.addShoppingListItem(listId, label)
                    pendingDialog = null
                    newItem = ""
                    justAddedItem = true
                }) {
                    Text(
                        stringResource(R.string.shopping_list_duplicate_add_anyway),
                        color = SplittoTheme.colors.green,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDialog = null }) {
                    Text(
                        stringResource(R.string.common_cancel),
                        color = SplittoTheme.colors.txt2,
                    )
                }
            },
            title = { Text(stringResource(R.string.shopping_list_duplicate_title)) },
            text = { Text(participants.joinToString("\n"), color = SplittoTheme.colors.txt) },
            containerColor = SplittoTheme.colors.card,
        )
    }
}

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
    listId: String,
    text: String,
    pending: MutableState<Pair<String, List<String>>?>,
    input: MutableState<String>,
    added: MutableState<Boolean>,
) {
    // hoisted so the button onClick reuses the same lambda when inputs stay the same.
    val onClick = remember(listId, text) {
        {
            // The confirmation is cleared before the item is added, so it is gone whatever
            // addItem then does with the input and added state.
            pending.value = null
            addItem(listId, input, added, text)
        }
    }

    TextButton(
        onClick = onClick,
        content = { Text(stringResource(R.string.shopping_list_duplicate_add_anyway)) },
    )
}

/** Clears the pending confirmation. */
@Composable
private fun ClearButton(pending: MutableState<Pair<String, List<String>>?>) {
    // hoisted so the button onClick reuses the same lambda when inputs stay the same.
    val onClick = remember {
        {
            // Only listId and text key the lambda in AddItemButton, while this one has no keys, so
            // it keeps the pending state object from its first composition.
            pending.value = null
        }
    }

    TextButton(
        onClick = onClick,
        content = { Text(stringResource(R.string.common_cancel)) },
    )
}

/** Shopping item row, wrapped in a swipe-to-reveal card when it can be deleted. */
@Composable
internal fun ShoppingItemEntry(
    item: ShoppingListItem,
    author: String,
    isSelf: Boolean,
    authorMemberId: String?,
    checkEnabled: Boolean,
    canDelete: Boolean,
    isRevealed: Boolean,
    onReveal: () -> Unit,
    onConceal: () -> Unit,
    onDelete: () -> Unit,
    onTap: (() -> Unit)?,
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

/**
 * One shopping item as a full-width row: a checkbox, a label that wraps
 * across as many lines as it needs and grows the row, and a trailing chip
 * telling you who added it — "You" for your own, the author's name
 * otherwise — each member with its own hue.
 */
@Composable
private fun ShoppingItemRow(
    item: ShoppingListItem,
    author: String,
    isSelf: Boolean,
    /** Author key used to pick the chip hue. */
    authorMemberId: String?,
    /** Whether the checkbox is enabled. */
    checkEnabled: Boolean,
    /** Null disables tapping the row. */
    onTap: (() -> Unit)?
) {
    val colors = SplittoTheme.colors
    // Dark mode is inferred from the background colour rather than the system setting; a luminance
    // below 0.5 counts as dark.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f

    // --- Label colour, in three tiers (checked wins over theme) -------------
    //
    // Checked items use the secondary text colour. Unchecked items on a light
    // background blend the primary text toward the card surface; on a dark
    // background they keep the primary text colour.
    val labelColor = when {
        // Checked is tested first, so it takes precedence over both theme branches.
        item.checked -> colors.txt2
        // Blends 28% of the way from the text colour toward the card colour, so unchecked labels
        // on light themes read slightly softer than full primary text.
        !isDarkTheme -> androidx.compose.ui.graphics.lerp(colors.txt, colors.card, 0.28f)
        else -> colors.txt
    }

    // --- Colour-coded trailing chip -----------------------------------------
    val tone = memberChipTone(isSelf, authorMemberId)

    // --- Row surface ---------------------------------------------------------
    val rowShape = SplittoShapes.cardSmall
    // Order matters. clickable comes after clip, so the ripple keeps the rounded corners. It comes
    // before padding, so the padding area is tappable too. heightIn comes before padding, so the
    // 54dp minimum includes the padding.
    val rowModifier = Modifier
        .fillMaxWidth()
        // Clip BEFORE the background so the fill follows the rounded corners.
        .clip(rowShape)
        .background(colors.cardElevated)
        .border(width = 1.dp, color = colors.line, shape = rowShape)
        .clickable(
            enabled = onTap != null,
            onClick = { onTap?.invoke() }
        )
        // Minimum height only, so a long label can still wrap across as many
        // lines as it needs and the row grows to fit.
        .heightIn(min = 54.dp)
        .padding(start = 12.dp, top = 6.dp, end = 10.dp, bottom = 6.dp)

    // Centring vertically keeps the checkbox and chip in the middle of the row as a wrapped label
    // makes it taller.
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = item.checked,
            // Visual-only: the enclosing row handles taps (see rowModifier's
            // clickable).
            onCheckedChange = null,
            enabled = checkEnabled,
            colors = CheckboxDefaults.colors(
                checkedColor = colors.green,
                uncheckedColor = colors.txt2,
                disabledCheckedColor = colors.green.copy(alpha = 0.55f),
                disabledUncheckedColor = colors.txt3
            )
        )
        Spacer(Modifier.width(4.dp))
        // The label owns the remaining width: it wraps to as many lines as it
        // needs (driving the row's height) and never collides with the chip,
        // which is held out of its weight.
        Text(
            text = item.text,
            style = SplittoType.txName,
            color = labelColor,
            textDecoration = if (item.checked) TextDecoration.LineThrough else null,
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp)
        )
        // Single-line pill with a hard-ellipsis width cap.
        Box(
            modifier = Modifier
                .clip(SplittoShapes.chip)
                .background(tone.bg)
                .padding(horizontal = 9.dp, vertical = 3.dp)
        ) {
            val chipLabel = if (isSelf) stringResource(R.string.shopping_list_you) else author
            // Long author names are cut to one ellipsized line no wider than 110dp, leaving the
            // label its width.
            Text(
                text = chipLabel,
                style = SplittoType.chipSmall,
                color = tone.fg,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 110.dp)
            )
        }
    }
}

/** Background and foreground colours of a member chip. */
private data class ChipTone(val bg: androidx.compose.ui.graphics.Color, val fg: androidx.compose.ui.graphics.Color)

/**
 * Colour resolver for a trailing member chip: `isSelf` → the green family,
 * otherwise a FIXED ordered palette keyed off the member id's hash so the
 * same member always gets the same hue.
 */
@Composable
private fun memberChipTone(isSelf: Boolean, memberId: String?): ChipTone {
    val colors = SplittoTheme.colors
    /**
     * Self is resolved before the palette, so your own chip is always green whatever memberId
     * holds.
     */
    if (isSelf) return ChipTone(bg = colors.greenSoft, fg = colors.green)
    // Stable per-member hue, deterministic on the member key.
    val palette = listOf(
        ChipTone(bg = colors.blueSoft, fg = colors.blue),
        ChipTone(bg = colors.purpleSoft, fg = colors.purple),
        ChipTone(bg = colors.amberSoft, fg = colors.amber),
        ChipTone(bg = colors.tealSoft, fg = colors.teal),
        ChipTone(bg = colors.coralSoft, fg = colors.coral)
    )
    /**
     * Every item without a member id shares one fixed slot, so all such chips show the same tone.
     */
    val key = memberId ?: ""
    /**
     * Kotlin's % keeps the sign of the hash, which can be negative, so the sum is taken modulo
     * again to land in 0 until palette.size. For example, a hash of -7 with five tones gives -7 %
     * 5 = -2, then (-2 + 5) % 5 = 3.
     */
    val index = ((key.hashCode() % palette.size) + palette.size) % palette.size
    return palette[index]
}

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
    listId: String,
    textState: MutableState<String>,
    addedState: MutableState<Boolean>,
    text: String,
) {
    SupabaseGroupRepository.addShoppingListItem(listId, text)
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

/**
 * One add from the composer: blank text is dropped; text with similar items already on the list
 * goes to [onDuplicate] with its matches; anything else is added, then [onAdded] runs.
 */
private fun handleAddItem(
    text: String,
    items: List<ShoppingListItem>,
    listId: String,
    onDuplicate: (Pair<String, List<String>>) -> Unit,
    onAdded: () -> Unit,
) {
    val t = text.trim()
    if (t.isEmpty()) return
    val similar = findSimilar(items, t)
    if (similar.isNotEmpty()) {
        onDuplicate(t to similar)
        return
    }
    SupabaseGroupRepository.addShoppingListItem(listId, t)
    onAdded()
}

private fun submit(
    textState: MutableState<String>,
    items: List<ShoppingListItem>,
    suggestionState: MutableState<Pair<String, List<String>>?>,
    listId: String,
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
        writePendingPair(suggestionState, t to similar)
        return
    }
    addItem(listId, textState, addedState, t)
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
    listId: String,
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
        keyboardActions = KeyboardActions(onSend = { submit(text, items, suggestion, listId, added) }),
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
    listId: String,
    added: MutableState<Boolean>,
) {
    submit(text, items, suggestion, listId, added)
}

private fun openConvert(convert: MutableState<Boolean>) { writeConvertOpen(convert, true) }

private fun confirmConvert(
    listId: String,
    onConverted: () -> Unit,
    convert: MutableState<Boolean>,
    amount: Long,
    payerMemberId: String,
    note: String?,
) {
    SupabaseGroupRepository.convertShoppingList(listId, amount, payerMemberId, note)
    // The dialog closes after the convert request is issued and before the caller is told.
    writeConvertOpen(convert, false)
    onConverted()
}

private fun closeConvert(state: MutableState<Boolean>) { writeConvertOpen(state, false) }
