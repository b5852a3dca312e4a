/*
 * Two Compose bottom-sheet bodies for adding contacts. The username sheet collects a name and asks
 * for confirmation in an AlertDialog, then calls the friend repository on a coroutine and
 * refreshes it before reporting success. The invite sheet fetches a personal token once on entry
 * and renders a link with copy, WhatsApp and Telegram actions. Both check
 * SyncOrchestrator.isOnline before their network call and show failures as coral inline text
 * instead of throwing. The share buttons build a wa.me or t.me URL and pass it to openShare, which
 * falls back to a toast when no app opens it.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.CannotAddSelfException
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseInviteRepository
import com.velvoza.app.data.remote.UsernameNotFoundException
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import java.net.URLEncoder
import kotlinx.coroutines.launch

/**
 * Sheet that looks up a registered user by username and, after a
 * confirmation dialog, adds them to the contacts.
 */
@Composable
fun AddByUsernameSheetContent(
    onAdded: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val colors = SplittoTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the already-trimmed input, so the blank checks and the lookup see the same value that
    // is displayed.
    var username by remember { mutableStateOf("") }
    // Set just before the coroutine starts and cleared in its finally block; while true, both the
    // footer button and the dialog's OK ignore clicks, so only one request can be in flight.
    var loading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The footer button only opens this dialog; the network call happens from the dialog's OK
    // button.
    var showConfirm by remember { mutableStateOf(false) }

    SplittoSheet(
        onDismiss = onClose,
        modifier = modifier,
        title = stringResource(R.string.username_add_title),
        sheetState = sheetState,
        footer = {
            SplittoGhostButton(
                text = stringResource(R.string.common_cancel),
                onClick = onClose,
                modifier = Modifier.weight(1f),
            )
            SplittoPrimaryButton(
                text = if (loading) stringResource(R.string.username_add_loading)
                else stringResource(R.string.username_add_action),
                onClick = {
                    if (!loading && username.isNotBlank()) showConfirm = true
                },
                modifier = Modifier.weight(1f),
                enabled = username.isNotBlank() && !loading,
            )
        },
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = stringResource(R.string.username_add_hint),
                style = SplittoType.meta,
                color = colors.txt2,
            )
            Spacer(Modifier.height(14.dp))
            SheetFieldLabel(stringResource(R.string.username_add_label))
            SplittoFieldBox {
                // Each edit is trimmed right away, so a typed leading or trailing space disappears
                // at once, and any previous error is cleared because it no longer matches the
                // input.
                BasicTextField(
                    value = username,
                    onValueChange = {
                        username = it.trim()
                        errorMessage = null
                    },
                    singleLine = true,
                    textStyle = SplittoType.txName.copy(color = colors.txt),
                    cursorBrush = SolidColor(colors.green),
                    modifier = Modifier.weight(1f),
                    decorationBox = { inner ->
                        if (username.isEmpty()) {
                            // The placeholder is drawn only while the field is empty, and inner()
                            // is still called afterwards so the cursor stays visible over it.
                            Text(
                                text = stringResource(R.string.username_add_placeholder),
                                style = SplittoType.txName,
                                color = colors.txt3,
                            )
                        }
                        inner()
                    },
                )
            }
            // Non-null only after a failed or offline attempt; the next keystroke resets it to
            // null and hides this block.
            errorMessage?.let {
                Spacer(Modifier.height(8.dp))
                Text(text = it, style = SplittoType.meta, color = colors.coral)
            }
            Spacer(Modifier.height(4.dp))
        }
    }

    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            containerColor = MaterialTheme.colorScheme.surface,
            title = { Text(stringResource(R.string.username_add_confirm_title)) },
            text = { Text(stringResource(R.string.username_add_confirm_body, username)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirm = false
                        if (loading) return@TextButton
                        if (!SyncOrchestrator.isOnline.value) {
                            // Offline is reported inline without launching anything, so loading
                            // stays false and the user can try again once connected.
                            errorMessage = context.getString(R.string.requires_connection)
                            return@TextButton
                        }
                        loading = true
                        errorMessage = null
                        scope.launch {
                            // The catch clauses run from specific to general: the two known
                            // exceptions get fixed localized messages, and anything else shows its
                            // own message, or a generic one when the message is null.
                            try {
                                // Returns the name that the toast below shows, which can differ
                                // from the username that was typed.
                                val name = SupabaseFriendRepository.addFriendByUsername(username)
                                // Runs before onAdded so that whoever reacts to onAdded reads a
                                // friend list that already includes the new contact.
                                SupabaseFriendRepository.refresh()
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.username_added_toast, name),
                                    Toast.LENGTH_SHORT,
                                ).show()
                                onAdded()
                                // Closing comes last, after the success toast and the caller's
                                // callback.
                                onClose()
                            } catch (e: UsernameNotFoundException) {
                                errorMessage = context.getString(R.string.username_not_found)
                            } catch (e: CannotAddSelfException) {
                                errorMessage = context.getString(R.string.username_cannot_add_self)
                            } catch (t: Throwable) {
                                errorMessage = t.message
                                    ?: context.getString(R.string.error_operation_failed)
                            } finally {
                                // Runs on success and on every failure, so the button label and
                                // the click guards always return to idle.
                                loading = false
                            }
                        }
                    },
                ) { Text(stringResource(R.string.common_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        )
    }
}

/**
 * Sheet that fetches (or creates) the personal invite token and offers the
 * resulting link for copying or sharing via WhatsApp and Telegram.
 */
@Composable
fun PersonalInviteLinkSheetContent(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val colors = SplittoTheme.colors
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    var token by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so this runs once while the sheet stays in composition; an offline or failed
    // result stays on screen until the sheet is opened again.
    LaunchedEffect(Unit) {
        if (!SyncOrchestrator.isOnline.value) {
            error = context.getString(R.string.requires_connection)
            return@LaunchedEffect
        }
        // A success stores the token, which switches the body from the progress text to the link;
        // a failure shows the exception message, or a fixed fallback when it has none.
        runCatching { SupabaseInviteRepository.getOrCreatePersonalToken() }
            .onSuccess { token = it }
            .onFailure { error = it.message ?: context.getString(R.string.invite_create_failed) }
    }

    SplittoSheet(
        onDismiss = onClose,
        modifier = modifier,
        title = stringResource(R.string.invite_link_personal_title),
        sheetState = sheetState,
        footer = {
            SplittoGhostButton(
                text = stringResource(R.string.common_close),
                onClick = onClose,
                modifier = Modifier.weight(1f),
            )
        },
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = stringResource(R.string.invite_link_personal_body),
                style = SplittoType.meta,
                color = colors.txt2,
            )
            Spacer(Modifier.height(16.dp))
            // Copied into a local val because a delegated state property cannot be smart-cast to
            // non-null inside the else branch.
            val shareTok = token
            // An error takes priority over everything else; otherwise a null token means the fetch
            // is still running.
            when {
                error != null -> Text(error!!, style = SplittoType.meta, color = colors.coral)
                shareTok == null -> Text(
                    stringResource(R.string.invite_creating),
                    style = SplittoType.meta,
                    color = colors.txt2,
                )
                else -> {
                    // Built from the token on every recomposition; copying and both share buttons
                    // use this same string.
                    val link = SupabaseInviteRepository.personalInviteWebLink(shareTok)
                    CopyableValue(
                        caption = stringResource(R.string.invite_link_caption),
                        value = link,
                        onCopy = {
                            clipboard.setText(AnnotatedString(link))
                            Toast.makeText(
                                context,
                                context.getString(R.string.invite_link_copied),
                                Toast.LENGTH_SHORT,
                            ).show()
                        },
                    )
                    Spacer(Modifier.height(16.dp))
                    // The share text and the link are joined with a space and encoded together as
                    // the single text parameter. URLEncoder does form encoding, so spaces become
                    // '+' and ':' and '/' become percent escapes.
                    InviteActionButton(
                        text = stringResource(R.string.invite_via_whatsapp),
                        background = colors.green,
                        foreground = colors.onGreen,
                        onClick = {
                            val text = context.getString(R.string.invite_share_text)
                            val encoded = URLEncoder.encode("$text $link", "UTF-8")
                            openShare(context, "https://wa.me/?text=$encoded")
                        },
                    )
                    Spacer(Modifier.height(10.dp))
                    // Telegram takes the link and the message as separate url and text parameters,
                    // so each is encoded on its own before the two are joined with '&'.
                    InviteActionButton(
                        text = stringResource(R.string.invite_via_telegram),
                        background = Color(0xFF229ED9),
                        foreground = Color.White,
                        onClick = {
                            val encodedUrl = URLEncoder.encode(link, "UTF-8")
                            val encodedText =
                                URLEncoder.encode(
                                    context.getString(R.string.invite_share_text),
                                    "UTF-8",
                                )
                            openShare(
                                context,
                                "https://t.me/share/url?url=$encodedUrl&text=$encodedText",
                            )
                        },
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Opens a share URL in whatever app handles it, usually the messaging app or a browser.
 */
private fun openShare(
    context: Context,
    url: String,
) {
    // startActivity throws when no activity can handle the intent; runCatching turns that into the
    // toast below instead of a crash.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure {
        Toast.makeText(
            context,
            context.getString(R.string.invite_no_compatible_app),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
