/*
 * Renders the body of a bottom sheet for editing one contact, found by id in the friend
 * repository's observed list. Each alias keystroke is written straight to the repository. For a
 * contact that is not linked, a launched effect fetches an invite token once per contact, and
 * InviteCard then shows a waiting line, an error, or the code with its web link and share buttons.
 * Copy actions put text on the clipboard, while share actions go through shareToPackage, which
 * targets one app package and falls back to a system chooser.
 */
package com.velvoza.app.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.isLinked
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseInviteRepository
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.ui.theme.brandGreen
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Package names handed to Intent.setPackage, so the send intent can open only that app; when the
 * app is absent, shareToPackage catches the resulting exception and shows a chooser instead.
 */
private const val TELEGRAM_PKG = "org.telegram.messenger"
private const val WHATSAPP_PKG = "com.whatsapp"

/**
 * Edit-contact sheet content.
 * The alias is saved on every change, so Save just dismisses the sheet.
 *
 * For a manual (unlinked) contact an invite token is fetched or created
 * on first render and shown as a code, a link and Telegram/WhatsApp share
 * actions. For a linked contact the invite section is hidden.
 */
@Composable
fun EditContactSheetContent(
    friendId: String,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val c = SplittoTheme.colors
    // Collected as state, so any change to the repository's friend list recomposes the sheet,
    // including changes caused by the alias writes below.
    val friends by SupabaseFriendRepository.friends.collectAsState()
    // If no friend has this id, the composable returns here and draws nothing, not even
    // SplittoSheet with its title and footer.
    val friend = friends.firstOrNull { it.id == friendId } ?: return
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current

    // Only contacts that are not linked get the invite section and the token request in the effect
    // below.
    val canInvite = !friend.isLinked
    // Keyed on friendId, so opening a different contact resets the field to that contact's stored
    // alias, with null becoming an empty string; later repository updates to friend.alias do not
    // overwrite this local value while friendId stays the same.
    var alias by remember(friendId) { mutableStateOf(friend.alias.orEmpty()) }
    // Also keyed on friendId, so a new contact starts with no token and no error, which makes
    // InviteCard show its creating message until the effect finishes.
    var token by remember(friendId) { mutableStateOf<String?>(null) }
    var inviteError by remember(friendId) { mutableStateOf<String?>(null) }
    val focusManager = LocalFocusManager.current

    // Restarts only when friendId or canInvite changes; the token check stops a restarted effect
    // from asking again once a token is held. Connectivity is read once through isOnline.value and
    // is not a key, so coming back online does not retry by itself.
    LaunchedEffect(friendId, canInvite) {
        if (!canInvite || token != null) return@LaunchedEffect
        if (!SyncOrchestrator.isOnline.value) {
            // When offline no request is made, and this message takes the place of the code in
            // InviteCard.
            inviteError = context.getString(R.string.requires_connection); return@LaunchedEffect
        }
        // runCatching turns any exception from the repository call into the failure branch; the
        // exception's own message is shown as is, and the localized fallback is used only when
        // that message is null.
        runCatching { SupabaseInviteRepository.getOrCreateInviteToken(friendId) }
            .onSuccess { token = it }
            .onFailure { inviteError = it.message ?: context.getString(R.string.invite_create_failed) }
    }

    // Both footer buttons call onDone, the same callback as dismissing the sheet, so neither one
    // reverts alias changes that were already written.
    SplittoSheet(
        onDismiss = onDone,
        modifier = modifier,
        title = stringResource(R.string.contact_edit_cd),
        sheetState = sheetState,
        footer = {
            SplittoGhostButton(
                text = stringResource(R.string.common_cancel),
                onClick = onDone,
                modifier = Modifier.weight(1f),
            )
            SplittoPrimaryButton(
                text = stringResource(R.string.common_save),
                onClick = onDone,
                modifier = Modifier.weight(1f),
            )
        },
    ) {
        // Tapping anywhere in the column clears focus from the alias field; pointerInput keyed on
        // Unit keeps one gesture detector across recompositions.
        Column(
            modifier = Modifier.fillMaxWidth().pointerInput(Unit) {
                detectTapGestures { focusManager.clearFocus() }
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SheetFieldLabel(stringResource(R.string.friend_name_alias_label))
            SplittoFieldBox {
                // Each change updates local state and then calls setAlias with the full text, so
                // clearing the field sends an empty string rather than null. The placeholder in
                // decorationBox shows only while alias is empty and is drawn before inner(), so
                // the cursor and typed text sit on top of it.
                BasicTextField(
                    value = alias,
                    onValueChange = { alias = it; SupabaseFriendRepository.setAlias(friendId, it) },
                    modifier = Modifier.weight(1f),
                    textStyle = SplittoType.txName.copy(color = c.txt),
                    singleLine = true,
                    cursorBrush = SolidColor(c.green),
                    decorationBox = { inner ->
                        if (alias.isEmpty()) Text(
                            stringResource(R.string.friend_alias_placeholder),
                            color = c.txt3, style = SplittoType.txName,
                        )
                        inner()
                    },
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.friend_alias_hint), color = c.txt3, style = SplittoType.meta)

            if (canInvite) {
                Spacer(Modifier.height(20.dp))
                // Both copy callbacks put plain text on the clipboard; the code copy receives the
                // bare token, while the link copy receives the web link built from it.
                InviteCard(
                    token = token,
                    error = inviteError,
                    onCopyCode = { clipboard.setText(AnnotatedString(it)) },
                    onCopyLink = { clipboard.setText(AnnotatedString(it)) },
                    onShareTelegram = { shareToPackage(context, TELEGRAM_PKG, it) },
                    onShareWhatsApp = { shareToPackage(context, WHATSAPP_PKG, it) },
                )
            }

            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Stateless card whose content depends only on its arguments; each callback receives the text to
 * act on, so the card itself never touches the clipboard or intents.
 */
@Composable
private fun InviteCard(
    token: String?,
    error: String?,
    onCopyCode: (String) -> Unit,
    onCopyLink: (String) -> Unit,
    onShareTelegram: (String) -> Unit,
    onShareWhatsApp: (String) -> Unit,
) {
    val c = SplittoTheme.colors
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = c.cardHi),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                stringResource(R.string.invite_section_title),
                color = c.txt,
                style = SplittoType.cardName,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.invite_card_subtitle),
                color = c.txt2,
                style = SplittoType.meta,
            )

            // Order matters: error is checked first, so it wins even if a token were also present.
            // With neither set, the creating message shows, and only a non-null token reaches the
            // else branch, where Kotlin smart-casts token to String.
            when {
                error != null -> {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = error,
                        color = c.coral,
                        style = SplittoType.meta,
                    )
                }
                token == null -> {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = androidx.compose.ui.res.stringResource(
                            com.velvoza.app.R.string.invite_creating,
                        ),
                        color = c.txt2,
                        style = SplittoType.meta,
                    )
                }
                else -> {
                    // Derived from the token on every recomposition; the link text, the copy-link
                    // button and both share buttons use this value, while only the code pill and
                    // icon use the bare token.
                    val link = SupabaseInviteRepository.inviteWebLink(token)
                    Spacer(Modifier.height(16.dp))
                    // Code row: label, token pill, copy icon.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.invite_code_inline_label),
                            color = c.txt2, style = SplittoType.meta,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // RoundedCornerShape(50) means 50 percent corners, giving a full pill.
                            // Clip comes before background so the tint follows the shape, and
                            // clickable comes before padding so the padded area also accepts taps.
                            Text(
                                text = token,
                                color = brandGreen,
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(50))
                                    .background(brandGreen.copy(alpha = 0.15f))
                                    .clickable { onCopyCode(token) }
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                            )
                            Spacer(Modifier.width(8.dp))
                            // A second tap target for the same action as the pill: clip before
                            // clickable keeps the ripple inside the round shape.
                            Icon(
                                imageVector = Icons.Filled.ContentCopy,
                                contentDescription = stringResource(R.string.invite_copy_code_cd),
                                tint = c.txt2,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(50))
                                    .clickable { onCopyCode(token) }
                                    .padding(4.dp)
                                    .width(20.dp),
                            )
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    Text(
                        stringResource(R.string.invite_link_caption),
                        color = c.txt2, style = SplittoType.fieldLabel,
                    )
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the link whatever width remains after the copy button,
                        // and one line with an ellipsis stops a long link from pushing the button
                        // off the row.
                        Text(
                            text = link,
                            color = c.txt,
                            style = SplittoType.meta,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        Spacer(Modifier.width(8.dp))
                        OutlinedButton(
                            onClick = { onCopyLink(link) },
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = c.cardHi, contentColor = c.green,
                            ),
                        ) {
                            Text(
                                stringResource(R.string.invite_copy_link),
                                style = SplittoType.btnLabel,
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // Share actions side by side: Telegram outlined, WhatsApp filled brand green.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Both share buttons take equal width through weight(1f) and send the web
                        // link, not the bare code.
                        OutlinedButton(
                            onClick = { onShareTelegram(link) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = c.cardHi, contentColor = c.txt,
                            ),
                        ) {
                            Text(
                                stringResource(R.string.invite_via_telegram),
                                style = SplittoType.btnLabel,
                            )
                        }
                        Button(
                            onClick = { onShareWhatsApp(link) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = c.brandGreen, contentColor = c.onGreen,
                            ),
                        ) {
                            Text(
                                stringResource(R.string.invite_via_whatsapp),
                                style = SplittoType.btnLabel,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Launch the share intent limited to a specific package. Falls back to a
 * generic chooser if the target app isn't installed.
 */
private fun shareToPackage(context: Context, pkg: String, text: String) {
    // Plain text with setPackage, so only activities in that package can resolve it; startActivity
    // throws ActivityNotFoundException when none does.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
        setPackage(pkg)
    }
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        // The fallback is the same send intent without a package, wrapped in a chooser titled by
        // invite_share_chooser, so the user can pick any installed app that accepts plain text.
        val fallback = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(
            Intent.createChooser(fallback, context.getString(R.string.invite_share_chooser)),
        )
    }
}
