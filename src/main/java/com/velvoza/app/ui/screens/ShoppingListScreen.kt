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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.resolveName
import com.velvoza.app.ui.components.FreeTextInput
import com.velvoza.app.ui.components.ShoppingListConvertSheet
import com.velvoza.app.ui.components.SplittoFieldBox
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.SplittoPrimaryButton
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController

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
        { id: String -> nameMap[id] ?: formerMemberText }
    }

    val currentUserId = SupabaseGroupRepository.currentUserId()
    // Your own members row; null when you are not in this group.
    val currentMember = members.firstOrNull { it.isCurrentUser() }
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
                            .clip(RoundedCornerShape(50))
                            .background(if (onlyMyItems) colors.greenSoft else colors.cardHi)
                            .border(
                                1.dp,
                                if (onlyMyItems) colors.green else colors.line,
                                RoundedCornerShape(50),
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
                    items(toBuyItems + doneItems) { item ->
                        // Delete only while active, for the adder or the list/group creator.
                        ShoppingListItemRow(
                            item = item,
                            enabled = canEdit,
                            addedByName = resolveName(item.addedByMemberId),
                            canDelete = isActive &&
                                (item.addedByMemberId == memberId || isCreator || isGroupCreator),
                            onEdit = if (canEdit) {
                                { editingItem = item }
                            } else null,
                        )
                    }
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

    // onConfirm closes the sheet, starts the conversion and leaves the screen straight away; the
    // screen does not wait for a result of the call.
    if (showConvertSheet) {
        // memberCount falls back to 0 while the list is not loaded.
        ShoppingListConvertSheet(
            members = members,
            friends = friends,
            memberCount = list?.memberIds?.size ?: 0,
            // The group's currency, else the app currency.
            currency = group?.currency ?: CurrencyController.current,
            onConfirm = { amount, paidBy, currency ->
                showConvertSheet = false
                SupabaseGroupRepository.convertShoppingListToExpense(
                    listId = listId,
                    amount = amount,
                    paidByMemberId = paidBy,
                    currencyCode = currency,
                )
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
