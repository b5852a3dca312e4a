/*
 * Renders one friend transaction as a summary card that a tap expands into a detail sheet drawn
 * beneath it, plus two standalone styling helpers. TransactionCard owns the expansion flag, saved
 * per transaction id, and the remind-debounce flag. It passes the data, the flag's value and
 * wrapped callbacks down to DetailBody, which builds label/value lines with DetailRow, a note box
 * and the action buttons. Selection mode takes over the tap: the detail stays hidden while the
 * expansion flag is kept for later. sideBottomBorder and WhoChip do not depend on the card's
 * state.
 */
package com.velvoza.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velvoza.app.data.FriendTransaction
import com.velvoza.app.data.signedOpenMinor
import com.velvoza.app.data.isFromGroup
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.formatShortDateLabel
import com.velvoza.app.ui.util.money

import kotlinx.coroutines.launch

/**
 * Expanded-detail sheet: the card + detail area read as ONE continuous
 * surface. The sheet sits behind the card (zIndex ordering) and slides
 * out from below it.
 */

@Composable
fun TransactionCard(
    transaction: FriendTransaction,
    friendName: String,
    onEdit: () -> Unit,
    onSettle: () -> Unit,
    modifier: Modifier = Modifier,
    onRemind: () -> Unit = {},
    groupName: String? = null,
    selectionMode: Boolean = false,
    selected: Boolean = false,
    onLongPress: () -> Unit = {},
    onToggleSelect: () -> Unit = {},
    /**
     * Per-row cloud-sync indicator. NONE = synced.
     */
    syncState: RowSyncState? = RowSyncState.NONE,
) {
    val colors = SplittoTheme.colors
    // This scope is tied to the card's composition. If the card leaves composition, the pending
    // re-enable of the remind button is cancelled, but remember also recreates that flag as true.
    val scope = rememberCoroutineScope()
    // Cards start collapsed. Remembered per transaction id so the state
    // sticks while scrolling a long list.
    val expanded = rememberSaveable(transaction.id) { mutableStateOf(false) }
    // In multi-select mode the row is a checkbox, not an accordion: the
    // detail body stays hidden so a tap just toggles selection.
    val detailShown = expanded.value && !selectionMode
    // Follows detailShown rather than expanded. Entering selection mode therefore turns the
    // chevron back down while expanded stays true, and leaving it restores the open state and the
    // open angle.
    val chevronAngle by animateFloatAsState(if (detailShown) 180f else 0f, label = "chevron")
    // Debounce state for the remind button: re-enabled after a short delay.
    val remindEnabled = remember { mutableStateOf(true) }

    // Resolved on every composition from the transaction's category; it is only the fallback title
    // below.
    val categoryLabel = androidx.compose.ui.res.stringResource(com.velvoza.app.ui.util.ExpenseCategory.categoryLabelRes(transaction.category))
    // ifBlank covers empty and whitespace-only descriptions, so a description of "  " shows the
    // category label instead.
    val title = transaction.description.ifBlank { categoryLabel }
    val dateLabel = formatShortDateLabel(transaction.dateMillis)

    // The header and the sheet are siblings in this column. The sheet is later placed partly above
    // its own slot, so the header's zIndex is what keeps the card on top of it.
    Column(modifier = modifier.fillMaxWidth()) {
        // ── HEADER BOX: collapsed summary view, click toggles expansion ──
        // In selection mode a tap toggles the row's selection instead and
        // a long press does nothing.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .zIndex(2f) // passa sopra alla scheda che si srotola
                .then(
                    if (detailShown) {
                        // The shadow appears only while the sheet is open, so the card's edge
                        // stays visible over the sheet tucked beneath it.
                        Modifier.shadow(
                            elevation = 8.dp,
                            shape = SplittoShapes.cardSmall,
                            ambientColor = Color.Black.copy(alpha = 0.45f),
                            spotColor = Color.Black.copy(alpha = 0.45f),
                        )
                    } else {
                        // The plain Modifier is the no-op branch for then(), leaving the collapsed
                        // card without elevation.
                        Modifier
                    }
                )
                .clip(SplittoShapes.cardSmall)
                .background(if (selected) colors.green.copy(alpha = 0.12f) else colors.card)
                .border(1.dp, if (selected) colors.green else colors.line, SplittoShapes.cardSmall)
                .combinedClickable(
                    onLongClick = { if (!selectionMode) onLongPress() },
                    onClick = { if (selectionMode) onToggleSelect() else expanded.value = !expanded.value },
                )
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            // Three parts sit side by side: the chevron badge, a weighted text column, and the
            // amount at its natural width.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(colors.cardHi),
                    contentAlignment = Alignment.Center,
                ) {
                    // The description names what a tap would do next: collapse while the detail is
                    // shown, expand otherwise.
                    Icon(
                        Icons.Filled.KeyboardArrowDown,
                        contentDescription = androidx.compose.ui.res.stringResource(
                            if (detailShown) com.velvoza.app.R.string.common_collapse_cd else com.velvoza.app.R.string.common_expand_cd
                        ),
                        tint = colors.txt2,
                        modifier = Modifier
                            .size(13.dp)
                            .rotate(chevronAngle),
                    )
                }
                // weight(1f) gives the text column all width left after the chevron and the
                // amount, so long titles ellipsize instead of pushing the amount off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The title is weighted inside its own row so the group chip after it
                        // keeps its full width; the title truncates with an ellipsis first.
                        Text(
                            title,
                            style = SplittoType.txName,
                            color = colors.txt,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        // Transazioni da gruppo: chip verde col lucchetto e il
                        // nome del gruppo.
                        if (transaction.isFromGroup) {
                            Spacer(Modifier.width(6.dp))
                            Row(
                                modifier = Modifier
                                    .clip(SplittoShapes.chip)
                                    .background(colors.greenSoft)
                                    .padding(horizontal = 9.dp, vertical = 3.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // The lock is decorative (null description); the chip's text
                                // carries the meaning.
                                Icon(
                                    Icons.Filled.Lock,
                                    contentDescription = null,
                                    tint = colors.green,
                                    modifier = Modifier.size(9.dp),
                                )
                                // When groupName is null, the generic friend_a_group string is
                                // inserted into the expense_from_group format instead of a name.
                                Text(
                                    androidx.compose.ui.res.stringResource(
                                        com.velvoza.app.R.string.expense_from_group,
                                        groupName ?: androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.friend_a_group),
                                    ),
                                    style = SplittoType.categoryChip,
                                    color = colors.green,
                                    maxLines = 1,
                                    softWrap = false,
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(5.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                    ) {
                        CategoryChip(transaction.category)
                        Text(dateLabel, style = SplittoType.meta, color = colors.txt2)
                        // A null syncState is drawn the same as NONE.
                        RowSyncBadge(syncState ?: RowSyncState.NONE)
                    }
                }
                Spacer(Modifier.width(10.dp))
                // Open transactions show the signed open amount through DirectionalAmount. Settled
                // ones show money(amountMinor) in the muted txt3 colour.
                if (!transaction.settled) {
                    DirectionalAmount(transaction.signedOpenMinor)
                } else {
                    Text(
                        text = money(transaction.amountMinor),
                        style = SplittoType.cardAmount,
                        color = colors.txt3,
                    )
                }
            }
        }

        // ── BODY AREA: detail sheet sliding out from under the header ──
        AnimatedVisibility(
            visible = detailShown,
            enter = fadeIn() + expandVertically(expandFrom = Alignment.Top),
            exit = fadeOut() + shrinkVertically(shrinkTowards = Alignment.Top),
        ) {
            // Always attached underneath like a drawer sheet. The sheet's
            // layout box is shifted up by the tongue height, so its top
            // stays hidden behind the card and the sheet reads as growing
            // out from below the card. Slightly inset from the row's edge
            // so it's clear which card the detail belongs to.
            val tongueShape = RoundedCornerShape(bottomStart = 20.dp, bottomEnd = 20.dp)
            // The sheet is inset 12dp on each side, so it is narrower than the card above it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .layout { measurable, constraints ->
                        // Shift the sheet up by 16dp so its top slides beneath
                        // the summary card.
                        val tongueHeight = 16.dp.roundToPx()
                        // The child is measured with the incoming constraints unchanged; only the
                        // reported size and the placement are altered.
                        val placeable = measurable.measure(constraints)
                        // The sheet claims tongueHeight less space than it needs. At density
                        // 2.625, 16dp rounds to 42px, so a 200px child reports 158px.
                        // coerceAtLeast(0) keeps the height valid while expandVertically is still
                        // clipping the child to a few pixels.
                        val height = (placeable.height - tongueHeight).coerceAtLeast(0)
                        // Placing at -tongueHeight draws the top 42px over the card's slot. The
                        // card's higher zIndex hides that strip.
                        layout(placeable.width, height) { placeable.place(0, -tongueHeight) }
                    }
                    .clip(tongueShape)
                    .background(colors.behind)
                    .border(1.dp, colors.line, tongueShape),
            ) {
                // Top padding is 26dp because 16dp of it lies hidden under the card, leaving 10dp
                // of visible gap above the first row.
                Column(modifier = Modifier.padding(start = 16.dp, top = 26.dp, end = 16.dp, bottom = 16.dp)) {
                    // DetailBody receives the flag's current value for the button's enabled state,
                    // together with the wrapped remind callback below.
                    DetailBody(
                        transaction = transaction,
                        friendName = friendName,
                        reminderEnabled = remindEnabled.value,
                        onSettle = onSettle,
                        onRemind = {
                            if (remindEnabled.value) {
                                // The flag is checked and cleared inside the lambda too. A second
                                // tap that lands before recomposition disables the clickable is
                                // then dropped rather than sending a second reminder.
                                remindEnabled.value = false
                                onRemind()
                                // Re-enable after a short delay: guards against
                                // double taps, not a long cooldown.
                                scope.launch {
                                    // 2,000 ms; the flag comes back on its own, so the button
                                    // needs no other reset.
                                    kotlinx.coroutines.delay(2_000)
                                    remindEnabled.value = true
                                }
                            }
                        },
                        onEdit = onEdit,
                    )
                }
                // Ombra in cima alla scheda.
                ExpandedSheetTopShadow()
            }
        }
    }
}

/**
 * Detail body: read-only rows, note field and actions.
 */
@Composable
private fun DetailBody(
    transaction: FriendTransaction,
    friendName: String,
    reminderEnabled: Boolean,
    onSettle: () -> Unit,
    onRemind: () -> Unit,
    onEdit: () -> Unit,
) {
    val colors = SplittoTheme.colors
    // When paidByOwner is null, the sign of amountMinor decides: 0 or 500 counts as paid by the
    // owner, -500 as paid by the friend.
    val paidByOwner = transaction.paidByOwner ?: (transaction.amountMinor >= 0)
    DetailRow(label = androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_paid_by)) {
        // The owner appears as a filled "you" chip; the friend appears as plain text with the
        // given name.
        if (paidByOwner) {
            // Owner = "Tu" filled blue chip (read-only)
            Box(
                modifier = Modifier
                    .clip(SplittoShapes.chip)
                    .background(colors.blueSoft)
                    .padding(horizontal = 10.dp, vertical = 3.dp),
            ) {
                Text(
                    androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.common_you),
                    style = SplittoType.categoryChip,
                    color = colors.blue,
                )
            }
        } else {
            // Friend paid: plain name (read-only)
            Text(friendName, style = SplittoType.txName, color = colors.txt)
        }
    }
    Spacer(Modifier.height(10.dp))
    // An exact string comparison: any other splitType value, including a different casing or null,
    // takes the one-person branches.
    val isEqual = transaction.splitType == "equal"
    // For a non-equal split the whole amount is for one person. If the owner paid, it is for the
    // friend; if the friend paid, it is for "you" in the dative form.
    val divisionText = if (isEqual) {
        androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_split_equal)
    } else if (paidByOwner) {
        androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_only_for, friendName)
    } else {
        androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_only_for, androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.common_you_dative))
    }
    // DetailRow keeps this value aligned with the "paid by" value above it.
    DetailRow(label = androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_division)) {
        Text(divisionText, style = SplittoType.txName, color = colors.txt)
    }
    // Importo totale mostrato solo per la divisione in parti uguali.
    transaction.totalAmountMinor?.let { total ->
        if (isEqual) {
            // The spacer is inside both checks, so no extra gap appears when the total is null or
            // the split is not equal.
            Spacer(Modifier.height(10.dp))
            DetailRow(label = androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_total)) {
                Text(money(total), style = SplittoType.txName, color = colors.txt)
            }
        }
    }
    Spacer(Modifier.height(14.dp))
    // Note box: 1dp bordo + bg + clip(12) + padH 12 padV 10
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.bg)
            .border(1.dp, colors.line, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        // A fixed label sits above the note text.
        Text(androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_note_label), style = SplittoType.fieldLabel, color = colors.txt3)
        Spacer(Modifier.height(2.dp))
        // A blank note is treated like a missing one: the placeholder shows in the muted colour
        // instead.
        val noteText = transaction.note?.takeIf { it.isNotBlank() }
        Text(
            noteText ?: androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_no_note),
            style = SplittoType.meta,
            color = if (noteText != null) colors.txt else colors.txt3,
        )
    }

    // ── AZIONI: salda, ricorda (solo se l'amico deve dei soldi) e
    // modifica (non per le transazioni da gruppo).
    if (!transaction.settled) {
        // A zero or negative amountMinor hides the remind button.
        val showRemind = transaction.amountMinor > 0
        val fromGroup = transaction.isFromGroup
        // The whole action row is skipped for settled transactions, so a settled card shows only
        // read-only details.
        Spacer(Modifier.height(14.dp))
        // Settle and remind share the free width equally (weight 1f each); the edit button keeps a
        // fixed 42dp square. With both hidden extras, settle fills the row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Salda
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 42.dp)
                    .clip(SplittoShapes.button)
                    .background(colors.green)
                    .clickable {
                        onSettle()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(Icons.Filled.Check, contentDescription = null, tint = colors.onGreen, modifier = Modifier.size(16.dp))
                    Text(androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.settle_pareggia), style = SplittoType.detailButton, color = colors.onGreen)
                }
            }
            // Ricorda
            if (showRemind) {
                // The button stays coloured the same while reminderEnabled is false; only its
                // clicks are ignored.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 42.dp)
                        .clip(SplittoShapes.button)
                        .background(colors.coralSoft)
                        .clickable(enabled = reminderEnabled) {
                            // This is the debounced wrapper from TransactionCard, not the caller's
                            // raw onRemind.
                            onRemind()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Icon(Icons.Filled.Notifications, contentDescription = null, tint = colors.coral, modifier = Modifier.size(16.dp))
                        Text(androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.settle_ricorda), style = SplittoType.detailButton, color = colors.coral)
                    }
                }
            }
            // Modifica: nascosto per le transazioni da gruppo.
            if (!fromGroup) {
                // 42dp matches the minimum height of the two text buttons, so the row lines up.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(SplittoShapes.button)
                        .background(colors.card)
                        .border(1.dp, colors.line, SplittoShapes.button)
                        .clickable {
                            onEdit()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // As the only icon-only button, this one needs its own content description for
                    // accessibility.
                    Icon(Icons.Filled.Edit, contentDescription = androidx.compose.ui.res.stringResource(com.velvoza.app.R.string.expense_edit_cd), tint = colors.txt2, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}

/**
 * Riga chiave/valore della detail view. La chiave è larga 96dp così i
 * valori si allineano tra [DetailRow] diverse.
 */
@Composable
private fun DetailRow(label: String, value: @Composable () -> Unit) {
    // The value is any composable, so text and chips share the same layout.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The fixed 96dp width does not grow with the text, so a longer label wraps onto further
        // lines.
        Text(label, style = SplittoType.meta, color = SplittoTheme.colors.txt3, modifier = Modifier.width(96.dp))
        value()
    }
}

/**
 * Disegna un bordo colorato sui lati sinistro, inferiore e destro, con
 * gli angoli in basso arrotondati da curve quadratiche; il lato
 * superiore resta aperto.
 */
fun Modifier.sideBottomBorder(
    color: Color,
    corner: androidx.compose.ui.unit.Dp,
    stroke: androidx.compose.ui.unit.Dp,
): Modifier = this.drawWithContent {
    // Content is drawn first, so the border strokes paint over it.
    drawContent()
    val strokePx = stroke.toPx()
    val cornerPx = corner.toPx()
    val w = size.width
    val h = size.height
    // A stroke is centred on its path. Insetting by half the stroke keeps the whole line inside
    // the bounds: with a 2px stroke, the path at x=1 paints x=0 to x=2.
    val halfStroke = strokePx / 2f
    // Path continuo: lungo il bordo sx dritto, smooth sull'angolo, lungo
    // il fondo flat, smooth sull'angolo, lungo il bordo dx dritto.
    val path = androidx.compose.ui.graphics.Path().apply {
        // Inizio in alto sul bordo sx.
        moveTo(halfStroke, 0f)
        // Bordo sx verticale fino al corner bottom-left.
        lineTo(halfStroke, h - cornerPx)
        // Curva quadratica sull'angolo bottom-left.
        quadraticTo(halfStroke, h - halfStroke, cornerPx, h - halfStroke)
        // Bordo bottom flat fino al corner bottom-right.
        lineTo(w - cornerPx, h - halfStroke)
        // Curva sull'angolo bottom-right, simmetrica.
        quadraticTo(w - halfStroke, h - halfStroke, w - halfStroke, h - cornerPx)
        // Bordo dx verticale fino al punto di chiusura.
        lineTo(w - halfStroke, 0f)
    }
    // Stroke style draws only the outline. Because the path is never closed, no segment joins the
    // two top ends. With corner 12px and h=100px, each side stops at y=88 before its curve begins.
    drawPath(
        path = path,
        color = color,
        style = Stroke(width = strokePx),
    )
}

/**
 * Chip colorato con un nome, su una riga e largo al massimo 92dp.
 */
@Composable
fun WhoChip(name: String, color: Color, modifier: Modifier = Modifier) {
    // The 92dp cap includes the 8dp horizontal padding, leaving at most 76dp for the text. No
    // overflow is set, so a longer name is clipped rather than ellipsized.
    Text(
        text = name,
        style = MaterialTheme.typography.labelMedium,
        color = color,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        softWrap = false,
        modifier = modifier
            .widthIn(max = 92.dp)
            .background(color.copy(alpha = 0.18f), RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}
