package com.velvoza.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.Notification
import com.velvoza.app.data.displayName
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseNotificationRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.ui.components.NotificationDetailSheet
import com.velvoza.app.ui.components.Wordmark
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.NotifDateBucket
import com.velvoza.app.ui.util.NotificationKind
import com.velvoza.app.ui.util.NotificationText
import com.velvoza.app.ui.util.notifDateBucket
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch

@Composable
fun NotificationsScreen(
    onOpenGroup: (String) -> Unit = {},
    onOpenContact: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()

    val userId = supabase.auth.currentUserOrNull()?.id
    // Remembered per userId, so a new flow is created and collected only when the user changes,
    // not on every recomposition. With no signed-in user, the observation still runs, with an
    // empty string as the id.
    val notifications by remember(userId) {
        SupabaseNotificationRepository.observeNotifications(userId ?: "")
    }.collectAsState(initial = emptyList())
    
    // Runs once per userId value, including null, and again when the user changes.
    LaunchedEffect(userId) {
        SupabaseNotificationRepository.refresh()
    }
    
    // Collected here so that contextFor can resolve friend names for expense notifications.
    val friends by SupabaseFriendRepository.friends.collectAsState()

    // Secondary line shown in the detail sheet, depending on the notification kind.
    fun contextFor(notification: Notification): String =
        when (NotificationText.kindOf(notification.type)) {
            NotificationKind.REMINDER ->
                NotificationText.groupFromDescription(notification.description)
                    ?: context.getString(R.string.notif_context_reminder, notification.actorName)
            NotificationKind.EXPENSE -> {
                // The friend name is used only if friendId is set and that friend is in the loaded
                // list. Otherwise the category label is shown.
                val friendName = notification.friendId?.let { friendId ->
                    friends.firstOrNull { it.id == friendId }?.displayName
                }
                if (friendName != null) {
                    context.getString(R.string.notif_context_expense, friendName)
                } else {
                    context.getString(notification.category.labelRes)
                }
            }
            NotificationKind.PAYMENT ->
                context.getString(R.string.notif_context_payment, notification.actorName)
            NotificationKind.PAYMENT_CLAIMED ->
                context.getString(R.string.notif_context_payment, notification.actorName)
            NotificationKind.GROUP_ADD ->
                notification.description.takeIf { it.isNotBlank() }
                    ?: context.getString(R.string.notif_context_new_group)
            NotificationKind.INVITE_ACCEPTED ->
                context.getString(R.string.notif_context_new_contact)
            NotificationKind.FRIEND_ADDED ->
                context.getString(R.string.notif_context_new_contact)
            NotificationKind.SHOPPING_LIST_CREATED,
            NotificationKind.SHOPPING_LIST_CONVERTED ->
                context.getString(R.string.group_shopping_list)
            NotificationKind.FALLBACK ->
                context.getString(notification.category.labelRes)
        }

    var selectedNotification by remember { mutableStateOf<Notification?>(null) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    
    var isSelectionMode by remember { mutableStateOf(false) }
    var selectedIds by remember { mutableStateOf(setOf<String>()) }
    // Selection is active either from the Select button or from a non-empty set left by a long
    // press. After a long press, deselecting the last row ends selection. After the Select button,
    // it stays active until closed.
    val isSelectionActive = isSelectionMode || selectedIds.isNotEmpty()
    var revealedId by remember { mutableStateOf<String?>(null) }
    var notificationToDelete by remember { mutableStateOf<String?>(null) }
    var showBulkDeleteDialog by remember { mutableStateOf(false) }

    // Drop selections of notifications that no longer exist.
    LaunchedEffect(notifications) {
        if (selectedIds.isNotEmpty()) {
            val existingIds = notifications.mapTo(HashSet()) { it.id }
            val cleaned = selectedIds intersect existingIds
            // Reassigns only when something was actually removed. Writing an equal set would still
            // trigger a state change.
            if (cleaned.size != selectedIds.size) selectedIds = cleaned
        }
        // With no notifications, the selection mode is switched off. The intersect above has
        // already emptied selectedIds, so the top bar returns to the normal header.
        if (notifications.isEmpty() && isSelectionMode) isSelectionMode = false
    }
    
    // Enabled only during selection, so back exits selection first. Otherwise back is left to the
    // rest of the app.
    BackHandler(enabled = isSelectionActive) {
        isSelectionMode = false
        selectedIds = emptySet()
    }

    fun toggle(id: String) {
        selectedIds = if (id in selectedIds) selectedIds - id else selectedIds + id
    }

    // Only a size comparison. It relies on selectedIds holding only current ids, which the pruning
    // effect above maintains.
    val allSelected = notifications.isNotEmpty() && selectedIds.size == notifications.size

    // Notifications interleaved with a header whenever the date bucket changes.
    val entries = remember(notifications) {
        buildList {
            var currentBucket: NotifDateBucket? = null
            for (n in notifications) {
                val bucket = n.createdAtMillis.notifDateBucket()
                if (bucket != currentBucket) {
                    add(NotifListEntry.Header(bucket))
                    currentBucket = bucket
                }
                add(NotifListEntry.Item(n))
            }
        }
    }
    
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .currencyPatternBackground(
                    topClear = 0.11f,
                    topFeather = 0.13f,
                    bottomFeather = 0.05f,
                )
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (isSelectionActive) {
                SelectionTopBar(
                    count = selectedIds.size,
                    allSelected = allSelected,
                    onClose = { isSelectionMode = false; selectedIds = emptySet() },
                    onToggleSelectAll = {
                        selectedIds = if (allSelected) emptySet()
                        else notifications.mapTo(HashSet()) { it.id }
                    },
                    onDelete = {
                        if (selectedIds.isNotEmpty()) showBulkDeleteDialog = true
                    },
                )
            } else {
                Column {
                    Wordmark(modifier = Modifier.padding(start = 20.dp, top = 20.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.tab_notifications),
                            style = SplittoType.profileName,
                            color = SplittoTheme.colors.txt,
                            fontWeight = FontWeight.Bold,
                        )
                        // Select is offered only when there is something to select, consistent
                        // with the effect that turns the mode off on an empty list.
                        if (notifications.isNotEmpty()) {
                            TextButton(onClick = { isSelectionMode = true }) {
                                Text(
                                    text = stringResource(R.string.notif_select),
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }
            }

            if (notifications.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.notif_empty),
                        color = SplittoTheme.colors.txt2,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentPadding = PaddingValues(
                        bottom = SplittoDimens.bottomNavOverlayInset(),
                    ),
                ) {
                    // Header keys are "h-" plus the bucket, and item keys are notification ids.
                    // LazyColumn requires every key to be unique, so a bucket repeated out of
                    // order would produce a duplicate header key.
                    items(
                        entries,
                        key = { entry ->
                            when (entry) {
                                is NotifListEntry.Header -> "h-${entry.bucket}"
                                is NotifListEntry.Item -> entry.notification.id
                            }
                        },
                    ) { entry ->
                        when (entry) {
                            is NotifListEntry.Header -> NotifSectionHeader(entry.bucket)
                            is NotifListEntry.Item -> {
                                val notification = entry.notification
                                NotificationRow(
                                    notification = notification,
                                    contextLine = contextFor(notification),
                                    selectionMode = isSelectionActive,
                                    selected = notification.id in selectedIds,
                                    revealed = revealedId == notification.id,
                                    onRevealedChange = { revealed ->
                                        revealedId = if (revealed) notification.id else null
                                    },
                                    onClick = {
                                        if (isSelectionActive) {
                                            // During selection a tap toggles the row instead of
                                            // opening the detail sheet.
                                            toggle(notification.id)
                                        } else {
                                            selectedNotification = notification
                                        }
                                    },
                                    onLongClick = {
                                        if (!isSelectionActive) {
                                            // A long press starts selection with just this row.
                                            // While selection is already active it does nothing.
                                            selectedIds = setOf(notification.id)
                                        }
                                    },
                                    onDelete = {
                                        revealedId = null
                                        notificationToDelete = notification.id
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
        
        // The sheet stays composed while selectedNotification is non-null, and clearing it
        // dismisses the sheet. contextFor is evaluated again here, so a late friend update is
        // reflected.
        selectedNotification?.let { notification ->
            val contextLine = contextFor(notification)
            NotificationDetailSheet(
                notification = notification,
                sheetState = sheetState,
                contextLine = contextLine,
                onDismiss = { selectedNotification = null },
                onViewDetails = {
                    val kind = NotificationText.kindOf(notification.type)
                    val isContactNotification = kind == NotificationKind.INVITE_ACCEPTED ||
                        kind == NotificationKind.FRIEND_ADDED

                    if (!isContactNotification) {
                        scope.launch {
                            val groupId = notification.groupId
                            if (groupId != null) {
                                // The sheet is cleared before navigating, so it is not shown again
                                // on return.
                                selectedNotification = null
                                onOpenGroup(groupId)
                            } else {
                                // Without a group id there is nowhere to go, so only a short toast
                                // is shown and the sheet stays open.
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.notif_group_unavailable),
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                        }
                    } else {
                        val friendId = notification.friendId
                        if (friendId != null) {
                            selectedNotification = null
                            onOpenContact(friendId)
                        } else {
                            Toast.makeText(
                                context,
                                context.getString(R.string.notif_contact_unavailable),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                },
                onConfirmReceipt = {
                    SupabaseNotificationRepository.claimPayment(notification.id)
                    selectedNotification = null
                },
            )
        }

        // The id is captured when the row's delete is tapped, so the dialog keeps targeting that
        // notification even if the list changes.
        notificationToDelete?.let { idToDelete ->
            AlertDialog(
                onDismissRequest = { notificationToDelete = null },
                confirmButton = {
                    TextButton(onClick = {
                        SupabaseNotificationRepository.deleteNotification(idToDelete)
                        notificationToDelete = null
                    }) {
                        Text(stringResource(R.string.common_delete))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { notificationToDelete = null }) {
                        Text(stringResource(R.string.common_cancel))
                    }
                },
                title = { Text(stringResource(R.string.notif_delete_one_title)) },
                containerColor = SplittoTheme.colors.card,
            )
        }

        if (showBulkDeleteDialog) {
            // Read at composition so the title matches the number of ids that will be deleted.
            val count = selectedIds.size
            AlertDialog(
                onDismissRequest = { showBulkDeleteDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        SupabaseNotificationRepository.deleteNotifications(selectedIds)
                        showBulkDeleteDialog = false
                        isSelectionMode = false
                        selectedIds = emptySet()
                    }) {
                        Text(stringResource(R.string.common_delete))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showBulkDeleteDialog = false }) {
                        Text(stringResource(R.string.common_cancel))
                    }
                },
                title = {
                    Text(
                        pluralStringResource(R.plurals.delete_notifications, count, count),
                    )
                },
                containerColor = SplittoTheme.colors.card,
            )
        }
    }
}

@Composable
private fun SelectionTopBar(
    count: Int,
    allSelected: Boolean,
    onClose: () -> Unit,
    onToggleSelectAll: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, top = 12.dp, end = 4.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onClose) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
        Text(
            text = pluralStringResource(R.plurals.selected_count, count, count),
            style = SplittoType.cardName,
            color = SplittoTheme.colors.txt,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = onToggleSelectAll) {
            Text(
                text = stringResource(
                    if (allSelected) R.string.notif_deselect_all else R.string.notif_select_all,
                ),
                fontWeight = FontWeight.SemiBold,
            )
        }
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, contentDescription = null)
        }
    }
}

@Composable
private fun NotifSectionHeader(bucket: NotifDateBucket) {
    val label = when (bucket) {
        NotifDateBucket.TODAY -> stringResource(R.string.notif_section_today)
        NotifDateBucket.YESTERDAY -> stringResource(R.string.notif_section_yesterday)
        NotifDateBucket.EARLIER -> stringResource(R.string.notif_section_earlier)
    }
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .background(SplittoTheme.colors.bg)
            .padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
        style = SplittoType.labelUpper,
        color = SplittoTheme.colors.txt3,
    )
}
