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
import kotlinx.coroutines.launch

/**
 * The Groups and Contacts tabs: [tab] picks the list. The Groups list lives here; the Contacts
 * list is its own section beside it.
 */
@Composable
fun HomeScreen(
    tab: TopLevelDestination,
    onGroupClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (tab == TopLevelDestination.Groups) GroupsScreen(onGroupClick, modifier)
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
    val showArchived = rememberSaveable { mutableStateOf(false) }
    val revealedCardId = remember { mutableStateOf<String?>(null) }
    val pendingDelete = remember { mutableStateOf<PendingDelete?>(null) }
    var query by rememberSaveable { mutableStateOf("") }
    var searchOpen by rememberSaveable { mutableStateOf(false) }
    var showNewGroup by rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    val groups by remember { SupabaseGroupRepository.observeGroups() }.collectAsState(initial = emptyList())
    val archived by remember { SupabaseGroupRepository.observeArchivedGroups() }.collectAsState(initial = emptyList())
    val groupBalances = remember { SupabaseGroupRepository.observeGroupBalances() }.collectAsState(initial = emptyMap())
    val userId = SupabaseGroupRepository.currentUserId().orEmpty()
    val source = if (showArchived.value) archived else groups
    val shown = remember(source, query) { source.filter { it.name.contains(query.trim(), ignoreCase = true) } }

    val createCd = stringResource(R.string.groups_create_cd)
    ProvideBottomFab(remember(createCd) { FabSpec("groups", Icons.Filled.Add, { showNewGroup = true }, createCd) })
    LaunchedEffect(searchOpen) { if (searchOpen) requestGroupsFocus(focusRequester) }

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
        if (searchOpen) {
            SplittoFieldBox(Modifier.padding(horizontal = 16.dp)) {
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    singleLine = true,
                    textStyle = SplittoType.txName.copy(color = colors.txt),
                    cursorBrush = SolidColor(colors.green),
                    modifier = Modifier.weight(1f).focusRequester(focusRequester),
                    decorationBox = { inner ->
                        if (query.isEmpty()) Text(stringResource(R.string.groups_search_hint), style = SplittoType.txName, color = colors.txt3)
                        inner()
                    },
                )
            }
            Spacer(Modifier.height(10.dp))
        }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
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
                items(shown.size, key = { shown[it].id }) { i -> item(this, i) }
            }
        }
    }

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
