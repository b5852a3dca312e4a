/*
 * Shows one notification's detail inside a SplittoSheet. The sheet has a subtitle row with the
 * kind's badge, the context line and the relative time, then the title, the debt direction, an
 * amount card, an impact line and an action block. The raw type is mapped once to a kind, and that
 * kind decides which parts appear and which callback each button fires. Reminders and reported
 * payments take the claimable path, which confirms through onConfirmReceipt. Every other kind gets
 * a single button that calls onViewDetails. All wording comes from NotificationText, given the raw
 * type.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.data.Notification
import com.velvoza.app.ui.screens.contactInitials
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.NotificationKind
import com.velvoza.app.ui.util.NotificationText
import com.velvoza.app.ui.util.formatRelativeTime
import com.velvoza.app.ui.util.money

/**
 * Detail of one notification: what happened, who owes whom and how much, and its action. A
 * reminder is marked paid and a reported payment is confirmed through [onConfirmReceipt]; every
 * other kind leads to its group or contact through [onViewDetails].
 */
@Composable
fun NotificationDetailSheet(
    notification: Notification,
    sheetState: SheetState,
    contextLine: String,
    onDismiss: () -> Unit,
    onViewDetails: () -> Unit,
    onConfirmReceipt: () -> Unit,
) {
    val colors = SplittoTheme.colors
    // The kind groups raw types and drives the badge, the accent colour and the branches below,
    // while the NotificationText helpers are still given the raw type.
    val kind = NotificationText.kindOf(notification.type)
    val type = notification.type
    val actor = notification.actorName
    // The viewer's localized "you" is used as both the chip's display name and the source of its
    // initials.
    val you = stringResource(R.string.common_you)
    // A reminder means you owe the actor; a reported payment means the actor owed you.
    val youOwe = kind == NotificationKind.REMINDER
    // Only these two kinds can be confirmed from the sheet; any other kind falls through to the
    // last branch of the action block.
    val claimable = youOwe || kind == NotificationKind.PAYMENT_CLAIMED
    val uriHandler = LocalUriHandler.current

    SplittoSheet(
        onDismiss = onDismiss,
        title = NotificationText.detailTitle(type),
        sheetState = sheetState,
        subtitle = {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 6.dp)) {
                // The badge's ring takes the sheet colour here, as the list row's badge takes the
                // card colour.
                NotificationTypeBadge(kind, ringColor = colors.sheet)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = contextLine + stringResource(R.string.common_middot) + formatRelativeTime(notification.createdAtMillis),
                    style = SplittoType.meta,
                    color = colors.txt2,
                )
            }
        },
    ) {
        Text(
            text = NotificationText.listTitle(type, actor, notification.description, notification.amountMinor),
            style = SplittoType.cardName,
            color = colors.txt,
        )
        if (claimable) {
            Spacer(Modifier.height(14.dp))
            Text(
                text = stringResource(if (youOwe) R.string.notif_you_owe_actor else R.string.notif_actor_owes_you),
                style = SplittoType.directionLabel,
                color = colors.txt3,
            )
            Spacer(Modifier.height(6.dp))
            // The avatar seed prefers the actor's profile id and falls back to the name, the same
            // rule NotificationRow uses, so one actor gets the same avatar in the list and in the
            // sheet.
            val actorSeed = notification.actorProfileId ?: actor
            if (youOwe) {
                // Chips run from payer to payee: for a reminder the viewer comes first, with the
                // literal "you" as the viewer's seed key.
                DirectionChips("you", contactInitials(you), you, actorSeed, contactInitials(actor), actor)
            } else {
                // For a reported payment the order flips, with the actor first and the viewer
                // second.
                DirectionChips(actorSeed, contactInitials(actor), actor, "you", contactInitials(you), you)
            }
        }
        // A zero amount hides the whole card. The figure goes through abs, so -1250 and 1250 minor
        // units print the same; direction is carried by the labels above, not by the sign.
        if (notification.amountMinor != 0) {
            Spacer(Modifier.height(14.dp))
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(SplittoShapes.cardSmall)
                    .background(colors.card)
                    .padding(14.dp),
            ) {
                Text(NotificationText.amountLabel(type), style = SplittoType.fieldLabel, color = colors.txt3)
                Text(
                    money(kotlin.math.abs(notification.amountMinor)),
                    style = SplittoType.heroAmount,
                    color = notificationAccent(kind),
                )
            }
        }
        // impactLine may return an empty string, and then neither the spacer nor the line is
        // drawn.
        val impact = NotificationText.impactLine(type, actor, notification.amountMinor)
        if (impact.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(impact, style = SplittoType.bodyMedium, color = colors.txt2)
        }
        Spacer(Modifier.height(20.dp))
        when {
            // Once claimed, the sheet states it instead of offering the action again.
            claimable && notification.claimedAt != null -> Text(
                text = stringResource(if (youOwe) R.string.notif_reminder_claimed else R.string.notif_received),
                style = SplittoType.btnLabel,
                color = colors.green,
            )
            // Not yet claimed: a reminder gets up to three controls (payment link, confirm,
            // settle), while a reported payment gets only the confirm button.
            claimable -> {
                // The external payment link is offered only for a debt of yours that carries one.
                val paymentUrl = notification.paymentUrl
                // The local copy lets the null check carry into the click lambda that opens the
                // link.
                if (youOwe && paymentUrl != null) {
                    SplittoGhostButton(
                        text = stringResource(R.string.notif_action_pay_paypal),
                        onClick = { uriHandler.openUri(paymentUrl) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        text = stringResource(R.string.notif_paypal_opens),
                        style = SplittoType.meta,
                        color = colors.txt3,
                        modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
                    )
                }
                // For both claimable kinds the primary button confirms; its label is chosen from
                // the raw type, so the two kinds can word it differently.
                SplittoPrimaryButton(
                    text = NotificationText.actionLabel(type),
                    onClick = onConfirmReceipt,
                    modifier = Modifier.fillMaxWidth(),
                    leadingIcon = null,
                )
                // A debt can also be settled where it stands, in its group or with the contact.
                if (youOwe) {
                    Spacer(Modifier.height(10.dp))
                    // This button leaves the confirm flow and reuses onViewDetails, the same
                    // callback as the non-claimable branch.
                    SplittoGhostButton(
                        text = stringResource(R.string.notif_action_settle),
                        onClick = onViewDetails,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            else -> SplittoPrimaryButton(
                text = NotificationText.actionLabel(type),
                onClick = onViewDetails,
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = null,
            )
        }
        Spacer(Modifier.height(24.dp))
    }
}
