/*
 * Shows a bottom sheet for managing the settlement with one counterpart, and switches between a
 * default view and a confirmation view using the local showConfirm flag. In the default view,
 * SettlementManageSheet's onConfirm sets the flag, and the flag also controls whether the sheet
 * gets a Cancel / Confirm row. Cancel clears the flag. Confirm calls onRemindConfirmed but leaves
 * the flag set, so the sheet stays on the confirmation view until the caller dismisses it.
 */
package com.velvoza.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoSpacing
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Only iReceive, registered and hasBalance decide whether the invite prompt appears, and only
 * canRemove decides whether the remove button appears; amountMinor and currencyCode are passed
 * straight to SettlementManageSheet.
 */
@Composable
fun ManageSettlementSheet(
    iReceive: Boolean,
    registered: Boolean,
    hasBalance: Boolean,
    counterpartName: String,
    amountMinor: Long,
    currencyCode: String,
    onDismiss: () -> Unit,
    onRegister: () -> Unit,
    onInvite: () -> Unit,
    onRemindConfirmed: () -> Unit,
    canRemove: Boolean = false,
    onRemove: () -> Unit = {},
    isTwoPersonType: Boolean = false,
) {
    val colors = SplittoTheme.colors
    // Two-step guard: while showConfirm is set, the sheet shows the confirmation text
    // and a Cancel / Confirm button row.
    var showConfirm by remember { mutableStateOf(false) }
    // The lambda is built only while confirming; otherwise it is null, so no button content
    // reaches the sheet.
    val rowScope: (@Composable RowScope.() -> Unit)? = if (showConfirm) {
        {
            // Cancel only resets the local flag and calls no callback, so the user returns to the
            // default view.
            SplittoGhostButton(text = stringResource(R.string.common_cancel), onClick = { showConfirm = false }, modifier = Modifier.weight(1f))
            // The confirm callback is passed through as is, and the flag is not reset here.
            SplittoPrimaryButton(text = stringResource(R.string.common_confirm), onClick = onRemindConfirmed, modifier = Modifier.weight(1f))
        }
    } else null

    // The buttons slot is only filled while confirming.
    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.settle_manage_title),
        buttons = if (showConfirm) rowScope else null,
    ) {
        // The content reads isConfirming, the value AnimatedContent passes in, rather than
        // showConfirm, so the outgoing view keeps drawing its own state while the transition runs.
        AnimatedContent(targetState = showConfirm, label = "manageContent") { isConfirming ->
            if (!isConfirming) {
                // Default view: name, amount and the remind action, which asks for confirmation first
                SettlementManageSheet(
                    name = counterpartName,
                    amountMinor = amountMinor,
                    currencyCode = currencyCode,
                    onConfirm = { showConfirm = true },
                )
                // Unregistered counterpart with an open balance: show an invite prompt
                if (!registered && !iReceive && hasBalance) {
                    // Shown only for the combination registered = false, iReceive = false and
                    // hasBalance = true; for example, the prompt stays hidden whenever iReceive is
                    // true, even if the counterpart is unregistered.
                    Text(
                        text = "This person isn't on Splitto yet. Invite them to send reminders.",
                        style = SplittoType.bodySm, color = colors.textTertiary,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = SplittoSpacing.Space3),
                    )
                    // Placed directly under the prompt and uses the same condition, so the invite
                    // action never appears without its explanation.
                    SplittoDangerButton(
                        text = stringResource(R.string.settle_invita),
                        onClick = { onInvite() },
                        modifier = Modifier.fillMaxWidth().padding(top = SplittoSpacing.Space2),
                    )
                }
                // Remove from group, only offered when allowed
                if (canRemove) {
                    // The border is copied from the default outlined border, and the brush is
                    // replaced with a two-stop vertical gradient of one colour, which draws a
                    // solid danger-coloured outline.
                    OutlinedButton(
                        onClick = onRemove,
                        modifier = Modifier.fillMaxWidth().padding(top = SplittoSpacing.Space2),
                        border = ButtonDefaults.outlinedButtonBorder.copy(
                            brush = Brush.verticalGradient(listOf(colors.borderDanger, colors.borderDanger)),
                        ),
                    ) {
                        // The label uses the same danger colour as the border, so the outline and
                        // text match.
                        Text(
                            text = "Remove from group",
                            style = SplittoType.bodyMd, color = colors.borderDanger,
                        )
                    }
                }
            } else {
                // Confirmation view; the Cancel / Confirm buttons come from the sheet's buttons slot
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(SplittoSpacing.Space4),
                ) {
                    // counterpartName fills the string resource's format argument, so the
                    // confirmation text names the person being reminded.
                    Text(
                        stringResource(R.string.settle_manage_remind_confirm, counterpartName),
                        style = SplittoType.bodyMd,
                        color = colors.primary,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
