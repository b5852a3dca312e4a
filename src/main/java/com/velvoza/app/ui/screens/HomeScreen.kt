/*
 * Shows the Groups or Contacts tab, each as a searchable list built from repository flows, with
 * filter chips, swipe-revealed card actions and confirmation dialogs. Each tab keeps its search
 * text, filter and open sheet in rememberSaveable state, while the revealed card and pending
 * dialogs live in plain remember state. Tapping a card's action sets one of the pending holders,
 * and a dialog then shows while that holder is non-null. Each tab registers its FAB through
 * ProvideBottomFab. The contacts tab maps a contact card back to a friend record by contact key,
 * preferring a live friend over an archived one.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.components.FabSpec
import com.velvoza.app.ui.components.NewGroupSheet
import com.velvoza.app.ui.components.ProvideBottomFab
import com.velvoza.app.ui.components.SplittoFieldBox
import com.velvoza.app.ui.components.SplittoFilterChip
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.Wordmark
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.negativeCoral
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.State
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.displayName
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.ui.components.AddByUsernameSheetContent
import com.velvoza.app.ui.components.AddFriendSheetContent
import com.velvoza.app.ui.components.PersonalInviteLinkSheetContent
import com.velvoza.app.ui.components.RedeemInviteSheetContent
import com.velvoza.app.ui.components.SheetFieldLabel
import com.velvoza.app.ui.components.SplittoSheet
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.archiveAmber
import kotlinx.coroutines.launch

/**
 * The Groups and Contacts tabs: [tab] picks the list. The Groups list lives here; the Contacts
 * list is its own section beside it.
 */
@Composable
fun HomeScreen(
    tab: TopLevelDestination,
    onGroupClick: (String) -> Unit,
    onContactClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Two separate checks rather than an if/else: for any other destination neither screen is
    // shown.
    if (tab == TopLevelDestination.Groups) GroupsScreen(onGroupClick, modifier)
    if (tab == TopLevelDestination.Contacts) ContactsScreen(onContactClick, modifier)
}

/**
 * Active or archived groups with my balance in each, a search over their names, swipe actions
 * (archive or restore, delete for the creator) and the create FAB.
 */
@Composable
private fun GroupsScreen(onGroupClick: (String) -> Unit, modifier: Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = SplittoTheme.colors
    // rememberSaveable lets the archived toggle, query, search state and sheet flag survive
    // configuration changes, while revealedCardId and pendingDelete start over.
    val showArchived = rememberSaveable { mutableStateOf(false) }
    val revealedCardId = remember { mutableStateOf<String?>(null) }
    val pendingDelete = remember { mutableStateOf<PendingDelete?>(null) }
    var query by rememberSaveable { mutableStateOf("") }
    var searchOpen by rememberSaveable { mutableStateOf(false) }
    var showNewGroup by rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    // remember without a key creates each flow once for this composition; the empty initial values
    // show the empty-list text until the first emission.
    val groups by remember { SupabaseGroupRepository.observeGroups() }.collectAsState(initial = emptyList())
    val archived by remember { SupabaseGroupRepository.observeArchivedGroups() }.collectAsState(initial = emptyList())
    // Kept as a State, not a delegated value, because GroupItemContent takes the State itself.
    val groupBalances = remember { SupabaseGroupRepository.observeGroupBalances() }.collectAsState(initial = emptyMap())
    // Falls back to an empty string when there is no current user.
    val userId = SupabaseGroupRepository.currentUserId().orEmpty()
    val source = if (showArchived.value) archived else groups
    // A blank query matches every group because contains("") is true; otherwise the trimmed text
    // is matched anywhere in the name, ignoring case, so " trip " matches "Summer Trip". The list
    // is recomputed only when the source list or the query changes.
    val shown = remember(source, query) { source.filter { it.name.contains(query.trim(), ignoreCase = true) } }

    val createCd = stringResource(R.string.groups_create_cd)
    // The FabSpec is remembered by its content description, so a new spec is built only when that
    // string changes, not on every recomposition.
    ProvideBottomFab(remember(createCd) { FabSpec("groups", Icons.Filled.Add, { showNewGroup = true }, createCd) })
    // Runs each time searchOpen changes and asks for focus only when the field has just opened.
    LaunchedEffect(searchOpen) { if (searchOpen) requestSearchFocus(focusRequester) }

    Column(modifier.fillMaxSize()) {
        Wordmark(Modifier.padding(start = 20.dp, top = 20.dp))
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 12.dp, end = 16.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(if (showArchived.value) R.string.groups_archived_title else R.string.tab_groups),
                    style = SplittoType.profileName,
                    color = colors.txt,
                )
                Text(
                    stringResource(if (showArchived.value) R.string.groups_archived_subtitle else R.string.groups_active_subtitle),
                    style = SplittoType.meta,
                    color = colors.txt2,
                )
            }
            SplittoIconButton(
                icon = if (searchOpen) Icons.Outlined.Close else Icons.Outlined.Search,
                onClick = { searchOpen = !searchOpen; query = "" },
                contentDescription = stringResource(if (searchOpen) R.string.common_close_search_cd else R.string.common_search_cd),
            )
        }
        if (searchOpen) ListSearchField(query, { query = it }, stringResource(R.string.groups_search_hint), focusRequester)
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Switching lists also closes any card whose actions were swiped open. The counts come
            // from the unfiltered lists, so they ignore the search.
            SplittoFilterChip(
                label = stringResource(R.string.groups_toggle_active),
                selected = !showArchived.value,
                onClick = { showArchived.value = false; revealedCardId.value = null },
                count = groups.size,
            )
            SplittoFilterChip(
                label = stringResource(R.string.groups_toggle_archived),
                selected = showArchived.value,
                onClick = { showArchived.value = true; revealedCardId.value = null },
                count = archived.size,
            )
        }
        // The search message wins over the archived one: an archived list that is empty because of
        // a query shows the search text.
        if (shown.isEmpty()) {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(
                        when {
                            query.isNotBlank() -> R.string.groups_empty_search
                            showArchived.value -> R.string.groups_empty_archived
                            else -> R.string.groups_empty
                        },
                    ),
                    style = SplittoType.bodyMedium,
                    color = colors.txt2,
                )
            }
        } else {
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, SplittoDimens.bottomNavOverlayInset()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                val item = GroupItemContent(shown, userId, revealedCardId, pendingDelete, showArchived, onGroupClick, groupBalances)
                // Keyed by group id so each row's state stays with its group when the list
                // reorders or filters.
                items(shown.size, key = { shown[it].id }) { i -> item(this, i) }
            }
        }
    }

    // The dialog is open while pendingDelete is set; the confirm button does not clear it itself
    // but passes the holder to deleteGroupAndReport along with the id.
    pendingDelete.value?.let { pd ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(stringResource(R.string.groups_delete_title)) },
            text = { Text(stringResource(R.string.groups_delete_body)) },
            confirmButton = {
                TextButton(onClick = { scope.launch { deleteGroupAndReport(pd.id, pendingDelete, context) } }) {
                    Text(stringResource(R.string.common_delete), color = negativeCoral)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete.value = null }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
    // Whenever the repository holds an error message, it is shown as a dialog; both dismissing and
    // OK clear it through clearError().
    SupabaseGroupRepository.lastError?.let { error ->
        AlertDialog(
            onDismissRequest = { SupabaseGroupRepository.clearError() },
            title = { Text(stringResource(R.string.error_operation_failed)) },
            text = { Text(error) },
            confirmButton = {
                TextButton(onClick = { SupabaseGroupRepository.clearError() }) { Text(stringResource(R.string.common_ok)) }
            },
        )
    }
    // A group just created or joined opens at once.
    if (showNewGroup) NewGroupSheet(onDismiss = { showNewGroup = false }, onCreated = { showNewGroup = false; onGroupClick(it) })
}

/** The friend record behind a contact card, if I have one ("profile:<id>" or "friend:<id>"). */
internal fun contactsScreenFriendIdFor(friends: State<List<Friend>>, contact: ContactSummary): String? =
    friendIdForContactKey(friends.value, contact.contactKey)

/** A live friend wins over an archived one linked to the same profile. */
internal fun friendIdForContactKey(friends: List<Friend>, contactKey: String): String? =
    friends.sortedBy { it.archived }
        .firstOrNull { contactKey == "friend:${it.id}" || contactKey == "profile:${it.linkedProfileId}" }?.id

/** The add-contact menu's sheets. */
private enum class AddContactSheet { MENU, NAME, USERNAME, INVITE_CODE, INVITE_LINK }

/**
 * My contacts with my net with each, split in "to settle" and "settled up", or the archived ones;
 * filters, a search over the names, swipe actions (archive, delete, restore; add a temporary
 * contact) and the add menu on the FAB.
 */
@Composable
private fun ContactsScreen(onContactClick: (String) -> Unit, modifier: Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = SplittoTheme.colors
    // The filter, query, search flag and open sheet are saveable; the revealed card and the three
    // pending-dialog holders are not.
    var filter by rememberSaveable { mutableStateOf(ContactFilter.ALL) }
    var query by rememberSaveable { mutableStateOf("") }
    var searchOpen by rememberSaveable { mutableStateOf(false) }
    var sheet by rememberSaveable { mutableStateOf<AddContactSheet?>(null) }
    val revealedCardId = remember { mutableStateOf<String?>(null) }
    val pendingTempBlock = remember { mutableStateOf<ContactSummary?>(null) }
    val pendingDelete = remember { mutableStateOf<PendingDelete?>(null) }
    val pendingArchive = remember { mutableStateOf<ContactSummary?>(null) }
    val focusRequester = remember { FocusRequester() }

    // Contact summaries supply the active lists, while the friends State supplies the archived
    // list and the lookup from a card to a friend id.
    val summaries by remember { SupabaseGroupRepository.observeContactSummaries() }.collectAsState(initial = emptyList())
    val friends = SupabaseFriendRepository.friends.collectAsState()
    // Runs refreshContacts once each time this screen enters composition.
    LaunchedEffect(Unit) { refreshContacts() }
    // The query is trimmed once and used for all three lists; a blank query matches everyone.
    val q = query.trim()
    val matching = summaries.filter { it.displayName.contains(q, ignoreCase = true) }
    // Splits the matches by hasOpenBalance, so each matching contact falls into exactly one of
    // toSettle and even.
    val toSettle = matching.filter { it.hasOpenBalance }
    val even = matching.filterNot { it.hasOpenBalance }
    // Archived entries come from the friend records, not from the summaries, and must be both
    // archived and match the query.
    val archived = friends.value.filter { it.archived && it.displayName.contains(q, ignoreCase = true) }
    // Decides emptiness only for the list the current filter shows; under ALL it checks matching,
    // which is the union of both sections.
    val empty = when (filter) {
        ContactFilter.ALL -> matching.isEmpty()
        ContactFilter.TO_SETTLE -> toSettle.isEmpty()
        ContactFilter.EVEN -> even.isEmpty()
        ContactFilter.ARCHIVED -> archived.isEmpty()
    }

    val addCd = stringResource(R.string.contacts_add_title)
    ProvideBottomFab(remember(addCd) { FabSpec("contacts", Icons.Filled.PersonAdd, { sheet = AddContactSheet.MENU }, addCd) })
    LaunchedEffect(searchOpen) { if (searchOpen) requestSearchFocus(focusRequester) }

    // In "all" both sections show, each under its tag.
    fun LazyListScope.contactSection(list: List<ContactSummary>, tag: Int) {
        if (list.isEmpty()) return
        if (filter == ContactFilter.ALL) item { SectionTag(stringResource(tag)) }
        val item = ContactItemContent(list, friends, revealedCardId, pendingTempBlock, pendingDelete, pendingArchive, onContactClick)
        // Keyed by contactKey, which is also the value the friend lookup matches on.
        items(list.size, key = { list[it].contactKey }) { i -> item(this, i) }
    }

    Column(modifier.fillMaxSize()) {
        Wordmark(Modifier.padding(start = 20.dp, top = 20.dp))
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 12.dp, end = 16.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.tab_contacts), style = SplittoType.profileName, color = colors.txt, modifier = Modifier.weight(1f))
            SplittoIconButton(
                icon = if (searchOpen) Icons.Outlined.Close else Icons.Outlined.Search,
                onClick = { searchOpen = !searchOpen; query = "" },
                contentDescription = stringResource(if (searchOpen) R.string.common_close_search_cd else R.string.common_search_cd),
            )
        }
        if (searchOpen) ListSearchField(query, { query = it }, stringResource(R.string.contacts_search_hint), focusRequester)
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per filter value, in enum order; the EVEN chip reuses the section heading
            // string.
            ContactFilter.entries.forEach { f ->
                SplittoFilterChip(
                    label = stringResource(
                        when (f) {
                            ContactFilter.ALL -> R.string.contacts_filter_all
                            ContactFilter.TO_SETTLE -> R.string.contacts_filter_to_settle
                            ContactFilter.EVEN -> R.string.contacts_section_even
                            ContactFilter.ARCHIVED -> R.string.contacts_filter_archived
                        },
                    ),
                    selected = filter == f,
                    onClick = { filter = f; revealedCardId.value = null },
                )
            }
        }
        if (empty) {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(
                        when {
                            // Same order as the groups list: a query first, then the archived
                            // case, then the general empty text.
                            q.isNotEmpty() -> R.string.contacts_empty_search
                            filter == ContactFilter.ARCHIVED -> R.string.contacts_empty_archived
                            else -> R.string.contacts_empty
                        },
                    ),
                    style = SplittoType.bodyMedium,
                    color = colors.txt2,
                )
            }
        } else {
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, SplittoDimens.bottomNavOverlayInset()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // ARCHIVED shows only friend rows; the other filters show the summary sections,
                // and under ALL the to-settle section comes before the settled one.
                if (filter == ContactFilter.ARCHIVED) {
                    val item = FriendItemContent(archived, revealedCardId, onContactClick)
                    items(archived.size, key = { archived[it].id }) { i -> item(this, i) }
                }
                if (filter == ContactFilter.ALL || filter == ContactFilter.TO_SETTLE) contactSection(toSettle, R.string.contacts_section_to_settle)
                if (filter == ContactFilter.ALL || filter == ContactFilter.EVEN) contactSection(even, R.string.contacts_section_even)
            }
        }
    }

    // A contact with an open balance cannot be archived: the dialog only explains and offers OK.
    pendingArchive.value?.let { contact ->
        val dismiss = { pendingArchive.value = null }
        if (contact.hasOpenBalance) {
            AlertDialog(
                onDismissRequest = dismiss,
                title = { Text(stringResource(R.string.contact_archive_blocked_title)) },
                text = { Text(stringResource(R.string.contact_archive_blocked_body)) },
                confirmButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.common_ok)) } },
            )
        } else {
            // On confirm, the contact is resolved to a friend id; if there is no friend record,
            // nothing is archived but the dialog still closes.
            AlertDialog(
                onDismissRequest = dismiss,
                title = { Text(stringResource(R.string.contact_archive_action)) },
                text = { Text(stringResource(R.string.contact_archive_explanation)) },
                confirmButton = {
                    TextButton(onClick = {
                        contactsScreenFriendIdFor(friends, contact)?.let { SupabaseFriendRepository.setArchived(it, true) }
                        dismiss()
                    }) { Text(stringResource(R.string.common_archive), color = archiveAmber) }
                },
                dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.common_cancel)) } },
            )
        }
    }
    // pd.id is a friend id, so it is matched against each summary's resolved friend id; any match
    // with an open balance switches the title, body and button to the open-balance wording.
    pendingDelete.value?.let { pd ->
        // Deleting a contact with an open balance asks again, plainly.
        val open = summaries.any { it.hasOpenBalance && contactsScreenFriendIdFor(friends, it) == pd.id }
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(stringResource(if (open) R.string.contact_delete_open_balance_title else R.string.contact_delete_title)) },
            text = { Text(stringResource(if (open) R.string.contact_delete_open_balance_body else R.string.contact_delete_explanation)) },
            confirmButton = {
                TextButton(onClick = { SupabaseFriendRepository.deleteFriend(pd.id); pendingDelete.value = null }) {
                    Text(stringResource(if (open) R.string.contact_delete_confirm_anyway else R.string.common_delete), color = negativeCoral)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete.value = null }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
    // The temporary contact is added through the other member of the contact's first group; if the
    // contact has no groups, the dialog closes and nothing starts.
    pendingTempBlock.value?.let { contact ->
        AlertDialog(
            onDismissRequest = { pendingTempBlock.value = null },
            title = { Text(stringResource(R.string.contact_temporary_block_title)) },
            text = { Text(stringResource(R.string.contact_temporary_block_body)) },
            confirmButton = {
                TextButton(onClick = {
                    pendingTempBlock.value = null
                    contact.groups.firstOrNull()?.let {
                        scope.launch { TemporaryContactAdd(it.otherMemberId, context, contact.displayName)(this) }
                    }
                }) { Text(stringResource(R.string.contact_temporary_add_friend)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingTempBlock.value = null }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }

    // The sheets form a small state machine: the menu's options replace the sheet value in place,
    // and close sets it back to null.
    val close = { sheet = null }
    when (sheet) {
        AddContactSheet.MENU -> SplittoSheet(onDismiss = close, title = stringResource(R.string.contacts_add_title)) {
            SheetFieldLabel(stringResource(R.string.contacts_add_via_title))
            AddContactOption(Icons.Filled.Person, stringResource(R.string.contacts_add_option_contact)) { sheet = AddContactSheet.NAME }
            AddContactOption(Icons.Filled.AlternateEmail, stringResource(R.string.contacts_add_option_username)) { sheet = AddContactSheet.USERNAME }
            AddContactOption(Icons.Filled.Link, stringResource(R.string.contacts_add_option_invite)) { sheet = AddContactSheet.INVITE_CODE }
            AddContactOption(Icons.Filled.Share, stringResource(R.string.contacts_add_option_invite_link)) { sheet = AddContactSheet.INVITE_LINK }
        }
        // A name-only contact is added with a null second argument and status ADDED, and then the
        // sheet closes.
        AddContactSheet.NAME -> AddFriendSheetContent(
            onCreate = { name -> SupabaseFriendRepository.addFriend(name, null, FriendStatus.ADDED); close() },
            onCancel = close,
            showContactPlaceholderHint = true,
        )
        // onAdded does nothing here, so the sheet stays open until its own close.
        AddContactSheet.USERNAME -> AddByUsernameSheetContent(onAdded = {}, onClose = close)
        // After an invite code links, the contacts are refreshed so the new contact appears
        // without reopening the tab.
        AddContactSheet.INVITE_CODE -> RedeemInviteSheetContent(onLinked = { scope.launch { refreshContacts() } }, onClose = close)
        AddContactSheet.INVITE_LINK -> PersonalInviteLinkSheetContent(onClose = close)
        null -> Unit
    }
}

/** The search field a list's search button opens, focused by [focusRequester]; [hint] while empty. */
@Composable
private fun ListSearchField(query: String, onQueryChange: (String) -> Unit, hint: String, focusRequester: FocusRequester) {
    val colors = SplittoTheme.colors
    SplittoFieldBox(Modifier.padding(horizontal = 16.dp)) {
        // The field takes weight(1f) inside the field box and carries the focus requester that the
        // screens' LaunchedEffect asks for focus.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            singleLine = true,
            textStyle = SplittoType.txName.copy(color = colors.txt),
            cursorBrush = SolidColor(colors.green),
            modifier = Modifier.weight(1f).focusRequester(focusRequester),
            decorationBox = { inner ->
                if (query.isEmpty()) Text(hint, style = SplittoType.txName, color = colors.txt3)
                inner()
            },
        )
    }
    // Gives a fixed 10dp gap between the field and the filter chips below.
    Spacer(Modifier.height(10.dp))
}

@Composable
private fun AddContactOption(icon: ImageVector, label: String, onClick: () -> Unit) {
    val c = SplittoTheme.colors
    // The bottom padding comes before the clip, so the gap between options is outside both the
    // background and the click area; the inner padding after clickable makes the whole padded row
    // react to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(SplittoShapes.option)
            .background(c.cardHi)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = c.txt2)
        Spacer(Modifier.width(12.dp))
        Text(label, style = SplittoType.txName, color = c.txt)
    }
}
