/*
 * Shows a bottom sheet where the user types an invite code and redeems it remotely, then switches
 * to a confirmation once a person is linked. Four remembered states drive it: the typed code, a
 * loading flag, an error message and the linked name. The primary footer button checks
 * connectivity first. It then launches a coroutine that redeems the code, refreshes groups,
 * records the name and calls onLinked. Once the name is set, both the footer and the body swap to
 * their finished layouts, leaving only a Close button.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.SupabaseInviteRepository
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlinx.coroutines.launch

/**
 * The default sheet state skips the partially expanded stop, so the sheet opens fully; callers may
 * pass their own state instead.
 */
@Composable
fun RedeemInviteSheetContent(
    onLinked: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val c = SplittoTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts empty, so the redeem button stays disabled until the user types non-blank text.
    var code by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Stays null until redemption succeeds; a non-null value is what switches both the footer and
    // the body to the confirmed layout.
    var linkedName by remember { mutableStateOf<String?>(null) }

    SplittoSheet(
        onDismiss = onClose,
        modifier = modifier,
        title = stringResource(R.string.contacts_add_option_invite),
        sheetState = sheetState,
        footer = {
            if (linkedName != null) {
                // After linking only Close remains, so the same sheet cannot redeem a second code.
                SplittoPrimaryButton(
                    text = stringResource(R.string.common_close),
                    onClick = onClose,
                    modifier = Modifier.weight(1f),
                )
            } else {
                SplittoGhostButton(
                    text = stringResource(R.string.common_cancel),
                    onClick = onClose,
                    modifier = Modifier.weight(1f),
                )
                // The early return on loading and the enabled flag both block a second tap while a
                // request is in flight.
                SplittoPrimaryButton(
                    text = stringResource(
                        if (loading) R.string.invite_redeem_loading else R.string.invite_redeem_action
                    ),
                    onClick = {
                        if (loading) return@SplittoPrimaryButton
                        if (!SyncOrchestrator.isOnline.value) {
                            // When offline the request never starts and loading stays false, so
                            // the user can tap again once connected.
                            errorMessage = context.getString(R.string.requires_connection)
                            return@SplittoPrimaryButton
                        }
                        loading = true
                        errorMessage = null
                        scope.launch {
                            try {
                                // Returns the linked person's name; any exception thrown here
                                // skips the remaining steps and lands in the catch below.
                                val linkedPersonName = SupabaseInviteRepository.redeem(code)
                                // A failed group refresh does not block the link.
                                runCatching { SupabaseGroupRepository.refreshAllGroupsIntoRoom() }
                                // Set only after the refresh attempt, so the confirmation appears
                                // once groups have been reloaded or the reload has failed.
                                linkedName = linkedPersonName
                                onLinked()
                            } catch (e: Throwable) {
                                // The exception's own message is shown when it has one; only a
                                // message-less exception falls back to the invalid-code text.
                                errorMessage = e.message
                                    ?: context.getString(R.string.invite_invalid_code)
                            } finally {
                                // Runs on success and failure alike; on failure this re-enables
                                // the button for another try.
                                loading = false
                            }
                        }
                    },
                    enabled = code.isNotBlank() && !loading,
                    modifier = Modifier.weight(1f),
                )
            }
        },
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Copied to a local val so the null check smart-casts, which a delegated state
            // property does not allow.
            val done = linkedName
            if (done != null) {
                Text(
                    text = stringResource(R.string.link_connected_with, done),
                    style = SplittoType.txName,
                    color = c.txt,
                )
            } else {
                Text(
                    text = stringResource(R.string.invite_paste_code_hint),
                    style = SplittoType.meta,
                    color = c.txt2,
                )
                Spacer(modifier = Modifier.height(14.dp))
                SheetFieldLabel(text = stringResource(R.string.invite_code_label))
                SplittoFieldBox {
                    // Every edit also clears the shown error, so an old message never stays beside
                    // a changed code.
                    BasicTextField(
                        value = code,
                        onValueChange = {
                            code = it
                            errorMessage = null
                        },
                        textStyle = SplittoType.txName.copy(color = c.txt),
                        cursorBrush = SolidColor(c.green),
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                        decorationBox = { inner ->
                            if (code.isEmpty()) {
                                // Drawn only while the code is empty and before inner(), so the
                                // editable text field is laid out after it.
                                Text(
                                    text = stringResource(R.string.invite_code_placeholder),
                                    style = SplittoType.txName,
                                    color = c.txt3,
                                )
                            }
                            inner()
                        },
                    )
                }
                // The spacer and message appear only when an error exists, so no gap is left below
                // the field otherwise.
                errorMessage?.let { msg ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = msg, style = SplittoType.meta, color = c.coral)
                }
            }
            // Sits outside the if/else, so both the confirmed and the input layouts end with the
            // same trailing gap.
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
