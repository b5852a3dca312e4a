/*
 * Shows and edits one group's settings, reading the group from a repository flow plus three
 * separate fetches for the join-by-code flag, the join code and the view link. Each switch writes
 * to local state and then sends all five permission flags together, so the switches stay disabled
 * until the join-by-code flag has arrived; otherwise an early flip would send its default of true.
 * The join-code and view-link actions hand their MutableState holders to suspend helpers launched
 * in the screen's coroutine scope. Delete, leave and both regenerate actions pass through a
 * confirmation dialog whose flag is cleared before the helper is launched.
 */
package com.velvoza.app.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.GroupViewLink
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.components.SplittoGhostButton
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlinx.coroutines.launch

/**
 * A group's settings: what members may do, the join code, the read-only web link, and leaving or
 * deleting the group. Only the creator changes permissions or deletes; the creator can't leave.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupSettingsScreen(
    groupId: String,
    onBack: () -> Unit,
    onExitGroup: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SplittoTheme.colors
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // remember(groupId) builds a new flow only when groupId changes, so recompositions don't
    // resubscribe; the value is null until the first emission arrives.
    val group by remember(groupId) { SupabaseGroupRepository.observeGroupRoom(groupId) }.collectAsState(initial = null)
    // This is false while the group is still null, when createdBy is null, or when currentUserId()
    // returns null, because a non-null createdBy never equals null; so until loading finishes
    // every user is treated as a non-creator.
    val isCreator = group?.createdBy != null && group?.createdBy == SupabaseGroupRepository.currentUserId()

    // Local copies of the flags, so a switch moves at once; each change sends all five.
    var addMembers by remember { mutableStateOf(true) }
    var addExpenses by remember { mutableStateOf(true) }
    var edit by remember { mutableStateOf(true) }
    var delete by remember { mutableStateOf(true) }
    var joinByCode by remember { mutableStateOf(true) }
    // Gates every switch, not only join-by-code: savePermissions sends joinByCode too, so a flip
    // before the fetch would send the placeholder true.
    var joinByCodeLoaded by remember { mutableStateOf(false) }
    // These are kept as MutableState objects rather than delegated vars because the suspend
    // helpers below receive the holders themselves and can write to them after the click handler
    // has returned.
    val code = remember { mutableStateOf("") }
    val link = remember { mutableStateOf<GroupViewLink?>(null) }
    val busy = remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmRegenerateCode by remember { mutableStateOf(false) }
    var confirmRegenerateLink by remember { mutableStateOf(false) }

    // Keyed on the id, not on the group, so this runs when the group first arrives (null to id)
    // and not on each later emission; a server change to the flags while the screen is open
    // doesn't reset the switches. Join-by-code is not on the group object and comes from the fetch
    // below.
    LaunchedEffect(group?.id) {
        group?.let {
            addMembers = it.allowAddMembers
            addExpenses = it.allowAddExpenses
            edit = it.allowEdit
            delete = it.allowDelete
        }
    }
    // The fetches run one after another, and joinByCodeLoaded is set before the code and link
    // requests, so the switches are enabled without waiting for those two. A null join code
    // becomes an empty string; a null link leaves the enable button showing.
    LaunchedEffect(groupId) {
        joinByCode = SupabaseGroupRepository.fetchAllowJoinByCode(groupId)
        joinByCodeLoaded = true
        code.value = SupabaseGroupRepository.fetchJoinCode(groupId).orEmpty()
        link.value = SupabaseGroupRepository.fetchGroupViewLink(groupId)
    }
    // Reads all five vars at call time, so each handler must assign its new value first and then
    // call this; in the reverse order the old value would be sent.
    fun savePermissions() =
        SupabaseGroupRepository.setGroupPermissions(groupId, addMembers, addExpenses, edit, delete, joinByCode)

    // Passed to both the Scaffold and the TopAppBar so that neither adds system-bar padding of its
    // own.
    val zeroInsets = WindowInsets(0, 0, 0, 0)
    Scaffold(
        modifier = modifier,
        containerColor = colors.bg,
        contentWindowInsets = zeroInsets,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.group_settings_title)) },
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                windowInsets = zeroInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.bg,
                    titleContentColor = colors.txt,
                    navigationIconContentColor = colors.txt,
                ),
            )
        },
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Every switch needs both isCreator and joinByCodeLoaded; a non-creator sees the
            // current values but cannot change them.
            SettingsCard {
                Text(stringResource(R.string.group_permissions_title), style = SplittoType.cardName, color = colors.txt)
                Text(stringResource(R.string.group_permissions_subtitle), style = SplittoType.meta, color = colors.txt2)
                PermissionRow(R.string.group_perm_add_members, R.string.group_perm_add_members_desc, addMembers, isCreator && joinByCodeLoaded) {
                    addMembers = it; savePermissions()
                }
                PermissionRow(R.string.group_perm_add_expenses, R.string.group_perm_add_expenses_desc, addExpenses, isCreator && joinByCodeLoaded) {
                    addExpenses = it; savePermissions()
                }
                PermissionRow(R.string.group_perm_edit_expenses, R.string.group_perm_edit_expenses_desc, edit, isCreator && joinByCodeLoaded) {
                    edit = it; savePermissions()
                }
                PermissionRow(R.string.group_perm_delete_expenses, R.string.group_perm_delete_expenses_desc, delete, isCreator && joinByCodeLoaded) {
                    delete = it; savePermissions()
                }
                // Passes null for the description, so PermissionRow shows only the label for this
                // flag.
                PermissionRow(R.string.group_perm_join_by_code, null, joinByCode, isCreator && joinByCodeLoaded) {
                    joinByCode = it; savePermissions()
                }
            }

            SettingsCard {
                Text(stringResource(R.string.group_code_label), style = SplittoType.cardName, color = colors.txt)
                // Empty until fetchJoinCode returns, or when it returned null.
                Text(code.value, style = SplittoType.heroAmount, color = colors.txt)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SplittoGhostButton(stringResource(R.string.group_code_copy), {
                        // Copies whatever code.value holds at click time, which may still be an
                        // empty string if the code hasn't loaded.
                        clipboard.setText(AnnotatedString(code.value))
                        Toast.makeText(context, context.getString(R.string.group_code_copied), Toast.LENGTH_SHORT).show()
                    }, Modifier.weight(1f))
                    SplittoGhostButton(stringResource(R.string.group_code_regenerate), { confirmRegenerateCode = true }, Modifier.weight(1f))
                }
            }

            SettingsCard {
                Text(stringResource(R.string.group_viewlink_label), style = SplittoType.cardName, color = colors.txt)
                Text(stringResource(R.string.group_viewlink_desc), style = SplittoType.meta, color = colors.txt2)
                // A snapshot of the state for this composition; a link that exists but has enabled
                // false gets the same enable button as no link at all.
                val current = link.value
                if (current == null || !current.enabled) {
                    SplittoGhostButton(stringResource(R.string.group_viewlink_enable), {
                        // busy is raised before the coroutine starts, and the holders link and
                        // busy go to the helper.
                        busy.value = true
                        scope.launch { enableGroupViewLink(context, groupId, link, busy) }
                    }, Modifier.fillMaxWidth())
                } else {
                    // Only the token is needed to build the URL; the password is shown and shared
                    // separately.
                    val url = SupabaseGroupRepository.groupViewUrl(current.token)
                    Text(url, style = SplittoType.meta, color = colors.txt)
                    Text(current.password, style = SplittoType.cardName, color = colors.txt)
                    SplittoGhostButton(stringResource(R.string.group_viewlink_share), {
                        // The shared text is the localized label, a space, the URL, a newline and
                        // then the password; for a label "View:" it would read "View: <url>" with
                        // the password on the second line.
                        val text = context.getString(R.string.group_viewlink_share_text) + " " + url + "\n" + current.password
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
                        // composition's context is not an Activity.
                        context.startActivity(
                            Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }, Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Regenerating goes through a confirmation dialog, but disabling starts at
                        // once with busy raised, just like enabling.
                        SplittoGhostButton(stringResource(R.string.group_viewlink_regen), { confirmRegenerateLink = true }, Modifier.weight(1f))
                        SplittoGhostButton(stringResource(R.string.group_viewlink_disable), {
                            busy.value = true
                            scope.launch { disableGroupViewLink(groupId, link, busy) }
                        }, Modifier.weight(1f))
                    }
                }
            }

            group?.let {
                // The currency is shown only once the group has loaded; it is only displayed here,
                // with no control to change it.
                Text(
                    stringResource(R.string.group_currency_immutable_hint) + " " + it.currency,
                    style = SplittoType.meta,
                    color = colors.txt2,
                )
            }

            // The creator gets the delete button plus the leave-error text as a note; everyone
            // else gets a hint and the leave button. While the group is loading, isCreator is
            // false, so the leave branch shows.
            if (isCreator) {
                SplittoGhostButton(stringResource(R.string.group_delete_button), { confirmDelete = true }, Modifier.fillMaxWidth())
                Text(stringResource(R.string.group_leave_error_creator), style = SplittoType.meta, color = colors.txt2)
            } else {
                Text(stringResource(R.string.group_delete_own_only_hint), style = SplittoType.meta, color = colors.txt2)
                SplittoGhostButton(stringResource(R.string.group_leave_button), { confirmLeave = true }, Modifier.fillMaxWidth())
            }
            // Adds space at the end so the last control can scroll clear of the bottom navigation
            // overlay.
            Spacer(Modifier.height(SplittoDimens.bottomNavOverlayInset()))
        }
    }

    // The dialogs sit outside the Scaffold and show whenever their flag is true; each confirm
    // clears the flag before launching its helper, so the dialog closes whatever the outcome.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(stringResource(R.string.groups_delete_title)) },
            text = { Text(stringResource(R.string.groups_delete_body), style = SplittoType.meta, color = colors.txt2) },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    scope.launch { deleteGroupAndExit(groupId, context, onExitGroup) }
                }) { Text(stringResource(R.string.common_delete), color = colors.coral, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.common_cancel), color = colors.txt2) }
            },
        )
    }
    if (confirmLeave) {
        AlertDialog(
            onDismissRequest = { confirmLeave = false },
            title = { Text(stringResource(R.string.group_leave_title)) },
            text = { Text(stringResource(R.string.group_leave_body), style = SplittoType.meta, color = colors.txt2) },
            confirmButton = {
                TextButton(onClick = {
                    confirmLeave = false
                    scope.launch { leaveGroupAndExit(groupId, context, onExitGroup) }
                }) { Text(stringResource(R.string.group_leave_action), color = colors.coral, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { confirmLeave = false }) { Text(stringResource(R.string.common_cancel), color = colors.txt2) }
            },
        )
    }
    // The code holder goes to regenerateGroupCode, which can write the new code back into the card
    // above.
    if (confirmRegenerateCode) {
        AlertDialog(
            onDismissRequest = { confirmRegenerateCode = false },
            title = { Text(stringResource(R.string.group_code_regenerate_title)) },
            text = { Text(stringResource(R.string.group_code_regenerate_body)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmRegenerateCode = false
                    scope.launch { regenerateGroupCode(context, groupId, code) }
                }) { Text(stringResource(R.string.group_code_regenerate_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRegenerateCode = false }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
    // Same pattern as the code dialog, with the link holder passed to regenerateGroupViewLink.
    if (confirmRegenerateLink) {
        AlertDialog(
            onDismissRequest = { confirmRegenerateLink = false },
            title = { Text(stringResource(R.string.group_viewlink_regen_title)) },
            text = { Text(stringResource(R.string.group_viewlink_regen_body)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmRegenerateLink = false
                    scope.launch { regenerateGroupViewLink(context, groupId, link) }
                }) { Text(stringResource(R.string.group_viewlink_regen_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRegenerateLink = false }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
}

/**
 * Wraps each section in a rounded 20dp card with 16dp inner padding and 8dp between children; the
 * clip comes before background so the fill follows the rounded shape.
 */
@Composable
private fun SettingsCard(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(SplittoTheme.colors.card)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

/** One permission with its switch; only the creator can flip it. */
@Composable
private fun PermissionRow(label: Int, description: Int?, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(label), style = SplittoType.txName, color = SplittoTheme.colors.txt)
            description?.let { Text(stringResource(it), style = SplittoType.meta, color = SplittoTheme.colors.txt2) }
        }
        // When enabled is false, the switch still shows checked but onChange is never called,
        // which is how the creator-only rule is shown to other members.
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = SplittoTheme.colors.onGreen,
                checkedTrackColor = SplittoTheme.colors.green,
                uncheckedTrackColor = SplittoTheme.colors.cardHi,
                uncheckedThumbColor = SplittoTheme.colors.txt2,
            ),
        )
    }
}
