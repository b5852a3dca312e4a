/*
 * Shows the detail page for one friend, found by id in the repository's friend list: avatar, name,
 * an editable nickname, the username, an optional invite section and a delete action.
 * ContactDetailScreen collects the list and picks the friend. It keeps the nickname and dialog
 * state itself and passes values and callbacks down to the private row composables. Each accepted
 * nickname edit is written straight to the repository through setAlias. Delete opens a
 * confirmation dialog whose confirm button calls setArchived(friendId, true) and then onBack; when
 * no friend matches the id, only a not-found message appears under the top bar.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.velvoza.app.data.displayName
import com.velvoza.app.data.isLinked
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.ui.components.BlobAvatar
import com.velvoza.app.ui.components.NotRegisteredChip
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.components.InviteSection
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Recomposes on every new friends list, so a friend who is removed while the screen is open
 * switches the body to the not-found message. The dialog stays outside that switch.
 */
@Composable
fun ContactDetailScreen(
    friendId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the repository's flow, and each emitted list replaces the
    // previous snapshot.
    val friends by SupabaseFriendRepository.friends.collectAsState()
    // Linear scan over the list, so duplicate ids resolve to the first match. It is null while the
    // list is still empty or when the id is absent.
    val friend = friends.firstOrNull { it.id == friendId }
    // Seeded from the alias when first composed for this friendId, and again once the friend
    // appears in the loaded list. Later alias changes in the repository don't overwrite the field.
    var nickname by remember(friendId, friend != null) { mutableStateOf(friend?.alias ?: "") }
    // Plain remember with no keys: the flag survives recomposition but is not saved across
    // activity recreation.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // True only for a friend who is present and not linked, so neither a missing friend nor a
    // linked one shows the invite block.
    val showInvite = friend != null && !friend.isLinked

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(friend?.displayName ?: stringResource(R.string.contact_fallback_name)) },
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SplittoTheme.colors.bg,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                    titleContentColor = SplittoTheme.colors.txt,
                ),
            )
        },
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        if (friend == null) {
            // Not-found branch: the top bar still shows the fallback title, and no delete button
            // is reachable from here.
            Box(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.contact_not_found),
                    color = SplittoTheme.colors.txt2,
                    style = SplittoType.meta,
                )
            }
        } else {
            // Modifier order matters here. The pattern background is applied before
            // verticalScroll, so it fills the fixed viewport and does not move with the content.
            // The 20.dp horizontal padding comes after the scroll, so it insets the scrolling
            // children rather than the scroll container.
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .currencyPatternBackground(topClear = 0f, topFeather = 0.15f, bottomFeather = 0.05f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(8.dp))
                // The avatar seed prefers linkedProfileId and falls back to the friend's own id
                // when there is no linked profile.
                BlobAvatar(
                    seedKey = friend.linkedProfileId ?: friend.id,
                    initials = contactInitials(friend.displayName),
                    size = 112.dp,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = friend.displayName,
                    color = SplittoTheme.colors.txt,
                    style = SplittoType.profileName,
                )
                Spacer(Modifier.height(12.dp))
                // Unlinked friends get the chip; linked ones show nothing between the name and the
                // card.
                if (!friend.isLinked) {
                    NotRegisteredChip()
                }

                Spacer(Modifier.height(28.dp))
                // Card with the editable nickname and the friend's username,
                // split by a hairline.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(SplittoTheme.colors.card),
                ) {
                    // Edits longer than 40 characters are dropped whole rather than truncated. A
                    // 45-character paste leaves the field unchanged. Every accepted keystroke
                    // calls setAlias, so the repository receives each intermediate value, not just
                    // the final one.
                    NickNameRow(
                        value = nickname,
                        onValueChange = {
                            if (it.length <= 40) {
                                nickname = it
                                SupabaseFriendRepository.setAlias(friendId, it)
                            }
                        },
                    )
                    HairlineRow()
                    // orEmpty turns a null username into "", which UsernameRow then shows as a
                    // dash.
                    UsernameRow(friend.linkedUsername.orEmpty())
                }

                if (showInvite) {
                    Spacer(Modifier.height(20.dp))
                    // Only the friend id is handed over. The section is shown only under the same
                    // condition as showInvite.
                    InviteSection(friendId = friendId)
                }

                Spacer(Modifier.height(28.dp))
                // The button only raises the dialog flag; nothing is archived until the dialog's
                // confirm button is pressed.
                DeleteFriendButton(onClick = { showDeleteDialog = true })
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.contact_delete_explanation),
                    color = SplittoTheme.colors.txt3,
                    style = SplittoType.meta,
                )
                Spacer(Modifier.height(28.dp))
            }
        }
    }

    // Confirm runs setArchived, clears the flag, then calls onBack, so the dialog is already
    // closed when navigation leaves. Dismiss and Cancel only clear the flag.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    SupabaseFriendRepository.setArchived(friendId, true)
                    showDeleteDialog = false
                    onBack()
                }) { Text(stringResource(R.string.common_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            title = { Text(stringResource(R.string.contact_delete_title)) },
            text = { Text(stringResource(R.string.contact_delete_explanation)) },
            containerColor = SplittoTheme.colors.card,
        )
    }
}

/**
 * A full-width 1.dp strip in the line color, used as the divider between the nickname and username
 * rows.
 */
@Composable
private fun HairlineRow() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(SplittoTheme.colors.line),
    )
}

/**
 * Editable nickname row: a label above a single-line text field.
 */
@Composable
private fun NickNameRow(value: String, onValueChange: (String) -> Unit) {
    // Stateless: the text and the change handler come from the caller, which also enforces the
    // length limit.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
        Text(
            text = stringResource(R.string.contact_nickname_label),
            color = SplittoTheme.colors.txt2,
            style = SplittoType.meta,
        )
        Spacer(Modifier.height(2.dp))
        // The hint is drawn only while the value is empty. inner() is called in every case, so the
        // editable text and the cursor are always composed.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            textStyle = SplittoType.cardName.copy(color = SplittoTheme.colors.txt),
            cursorBrush = SolidColor(SplittoTheme.colors.green),
            modifier = Modifier.fillMaxWidth(),
            decorationBox = { inner ->
                if (value.isEmpty()) {
                    Text(
                        text = stringResource(R.string.contact_nickname_hint),
                        color = SplittoTheme.colors.txt3,
                        style = SplittoType.cardName,
                    )
                }
                inner()
            },
        )
    }
}

@Composable
private fun UsernameRow(username: String) {
    // Read-only counterpart of the nickname row, using the same padding and spacing. Both label
    // and value use txt3, which sets it apart from the editable field.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
        Text(
            text = stringResource(R.string.username_username_label),
            color = SplittoTheme.colors.txt3,
            style = SplittoType.meta,
        )
        Spacer(Modifier.height(2.dp))
        // An empty or whitespace-only username shows as an em dash, not as a blank line.
        Text(
            text = username.ifBlank { "—" },
            color = SplittoTheme.colors.txt3,
            style = SplittoType.cardName,
        )
    }
}

/**
 * Full-width delete trigger styled from the single coral color.
 */
@Composable
private fun DeleteFriendButton(onClick: () -> Unit) {
    // One color drives the fill at 8% alpha, the border at 22% alpha, and the icon and text at
    // full strength.
    val coral = SplittoTheme.colors.coral
    // clip comes before background and clickable, so both the fill and the touch ripple stay
    // inside the button shape. The vertical padding is applied last, so it lies inside the
    // clickable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SplittoShapes.button)
            .background(coral.copy(alpha = 0.08f))
            .border(1.dp, coral.copy(alpha = 0.22f), SplittoShapes.button)
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the text next to the icon already names the action.
        Icon(
            imageVector = Icons.Filled.DeleteOutline,
            contentDescription = null,
            tint = coral,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            stringResource(R.string.contact_delete_action),
            color = coral,
            style = SplittoType.cardName,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
