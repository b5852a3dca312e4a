/*
 * Shows a bottom sheet for recording a settlement between two members, picked from a list of debt
 * edges that involve a subject member. A single `edgeState` value drives the flow: while it is
 * null the sheet lists every edge, and once it is set the sheet shows an editable amount, note and
 * date form for that edge. The `confirming` flag then switches the same sheet to a summary step,
 * and only that step's confirm button calls `onConfirm`. The private `DebtRow` draws each list row
 * from the subject's point of view, and `MemberChip` draws the from and to avatars in the form.
 * The date picker dialog is drawn outside the sheet and is opened or closed through
 * `datePickerOpen`.
 */
package com.velvoza.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.ui.screens.contactInitials
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money
import com.velvoza.app.ui.util.formatDateLabel
import com.velvoza.app.ui.util.amountKeyboardType
import com.velvoza.app.ui.util.amountThousandsTransformation
import com.velvoza.app.ui.util.currencySymbol
import com.velvoza.app.ui.util.formatAmountForEditing
import com.velvoza.app.ui.util.isAmountInputValid
import com.velvoza.app.ui.util.parseAmountToMinor

/**
 * Sheet per registrare un saldo tra altri membri. Soggetto =
 * [subjectMemberId], righe da [eligibleDebts].
 *
 * Senza riga scelta: elenco "X deve a … / X riceve da …"; tap → form.
 * Con riga scelta: importo (con «MAX» per QUELLA coppia), nota e data,
 * poi un passo di conferma.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LambdaParameterEventTrailing", "LongParameterList")
@Composable
fun AltriMembriSheet(
    subjectMemberId: String,
    eligibleDebts: List<SettlementEdge>,
    currencyCode: String,
    memberName: (String) -> String,
    memberSeed: (String) -> String,
    onConfirm: (fromId: String, toId: String, amountMinor: Long, note: String?, dateMillis: Long) -> Unit,
    onDismiss: () -> Unit,
    sheetState: SheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val c = SplittoTheme.colors
    // With exactly one debt there is no list to go back to, so the form opens at once and the
    // form's left button dismisses the sheet instead of returning to the list.
    val single = eligibleDebts.size == 1
    // `singleOrNull` preselects the only edge when there is one and leaves the selection null for
    // zero or several edges. Because this `remember` has no key, a later change to `eligibleDebts`
    // does not reset or reselect the chosen edge.
    var edgeState by remember { mutableStateOf(eligibleDebts.singleOrNull()) }
    // Stato form (solo con riga scelta).
    var amount by remember(edgeState) {
        // The state is keyed on `edgeState`, so picking another row refills the field with that
        // row's full amount, and going back to the list (null) resets the field to an empty
        // string.
        mutableStateOf(
            edgeState?.let { formatAmountForEditing(it.amountMinor, currencyCode) }
                ?: ""
        )
    }
    // The note and date states have no key, so they survive switching between rows and going back
    // to the list.
    var note by remember { mutableStateOf("") }
    // The date starts as the current time in epoch milliseconds, taken at first composition, and
    // changes only through the picker's OK button.
    var dateMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    var datePickerOpen by remember { mutableStateOf(false) }
    // Keyed on `edgeState`, so choosing a row always starts on the editable form rather than the
    // summary step.
    var confirming by remember(edgeState) { mutableStateOf(false) }

    // The same value formatted in the amount initialiser above; both the MAX link and the hint
    // read it.
    val maxMinor = edgeState?.amountMinor ?: 0L
    // Text that is empty or cannot be parsed falls back to 0. For example, an empty field gives 0,
    // which keeps the register button disabled.
    val amountMinor =
        parseAmountToMinor(amount, currencyCode)?.toLong() ?: 0L
    // These are the only two conditions that enable the register button: a chosen edge and a
    // parsed amount above zero.
    val canConfirm = edgeState != null && amountMinor > 0L

    // The footer has three layouts: a lone close button when there are no debts, a lone cancel
    // button on the list, and a pair of weighted buttons on the form or summary step.
    SplittoSheet(
        onDismiss,
        title = stringResource(R.string.settle_others_title),
        sheetState = sheetState,
        footer = {
            if (eligibleDebts.isEmpty()) {
                // With no eligible debts the body shows only the empty message, so closing is the
                // only action offered.
                SplittoGhostButton(
                    stringResource(R.string.common_close),
                    onDismiss,
                    Modifier.fillMaxWidth(),
                )
            } else if (edgeState == null) {
                // On the row list, cancelling dismisses the whole sheet; picking a row is done by
                // tapping the row itself.
                SplittoGhostButton(
                    stringResource(R.string.common_cancel),
                    onDismiss,
                    Modifier.fillMaxWidth(),
                )
            } else {
                // On the summary step, Back only clears `confirming`, so the typed amount, note
                // and date remain in the form.
                if (confirming) {
                    SplittoGhostButton(
                        stringResource(R.string.common_back),
                        { confirming = false },
                        Modifier.weight(1f),
                    )
                    // This is the only place `onConfirm` is called.
                    SplittoPrimaryButton(
                        stringResource(R.string.common_confirm),
                        {
                            // The null guard reads the current edge at click time. The note is
                            // trimmed and a blank note is passed as null, so a note of "  "
                            // reaches `onConfirm` as null.
                            edgeState?.let { edge ->
                                onConfirm(
                                    edge.fromMemberId,
                                    edge.toMemberId,
                                    amountMinor,
                                    note.trim().ifEmpty { null },
                                    dateMillis,
                                )
                            }
                        },
                        Modifier.weight(1f),
                        leadingIcon = null,
                    )
                } else {
                    // On the form step the left button dismisses the sheet when there is a single
                    // debt, and otherwise clears the selection to return to the list.
                    SplittoGhostButton(
                        if (single) {
                            stringResource(R.string.common_cancel)
                        } else {
                            stringResource(R.string.common_back_cd)
                        },
                        { if (single) onDismiss() else edgeState = null },
                        Modifier.weight(1f),
                    )
                    // Register does not save anything; it only moves to the summary step, where
                    // the values are shown once more before `onConfirm` runs.
                    SplittoPrimaryButton(
                        stringResource(R.string.settle_others_register),
                        { confirming = true },
                        Modifier.weight(1f),
                        enabled = canConfirm,
                        leadingIcon = null,
                    )
                }
            }
        },
    ) {
        // `edgeState` is a delegated property, so Kotlin cannot smart-cast it; copying it into a
        // local `val` lets the branches below use `current` as non-null.
        val current = edgeState
        // The empty state shows a tinted circular group icon above a message line.
        if (eligibleDebts.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier =
                        Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(c.txt2.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Groups, null, Modifier.size(28.dp), c.txt2)
                }
                Spacer(Modifier.height(14.dp))
                Text(
                    stringResource(R.string.settle_others_empty),
                    color = c.txt2,
                    style = SplittoType.meta,
                )
            }
        } else if (current == null) {
            // The picker lists every eligible edge with 8 dp between rows.
            SheetFieldLabel(stringResource(R.string.settle_others_pick))
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A tap stores the edge in `edgeState`, which re-keys `amount` and `confirming`
                // and switches the body to the form.
                eligibleDebts.forEach { edge ->
                    DebtRow(
                        edge,
                        subjectMemberId,
                        currencyCode,
                        memberName,
                    ) { edgeState = edge }
                }
            }
            Spacer(Modifier.height(4.dp))
        } else {
            // `AnimatedContent` animates between the summary and the form whenever `confirming`
            // flips; the lambda reads `isConfirming` rather than the outer flag so each animated
            // state shows its own content.
            AnimatedContent(targetState = confirming, label = "altriConfirm") { isConfirming ->
                if (isConfirming) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // The summary uses the same parsed `amountMinor` that will be passed to
                        // `onConfirm`, so the sum shown here is the sum sent.
                        Text(
                            stringResource(
                                R.string.settle_others_confirm,
                                memberName(current.fromMemberId),
                                memberName(current.toMemberId),
                                money(amountMinor, currencyCode),
                            ),
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            color = c.txt,
                            style = SplittoType.cardName,
                        )
                        Spacer(Modifier.height(18.dp))
                    }
                } else {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // From → to con i moduli avatar standard.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The payer chip is on the left and the receiver chip on the right,
                            // with a mirrored arrow between them so the order also reads correctly
                            // in right-to-left layouts.
                            MemberChip(current.fromMemberId, memberName, memberSeed)
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowForward,
                                null,
                                Modifier.padding(horizontal = 10.dp).size(18.dp),
                                c.txt2,
                            )
                            MemberChip(current.toMemberId, memberName, memberSeed)
                        }
                        Spacer(Modifier.height(18.dp))

                        // Importo modificabile + «MAX» per QUESTA riga.
                        SheetFieldLabel(stringResource(R.string.registra_amount_label_editable))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        currencySymbol(currencyCode),
                                        color = c.green,
                                        fontSize = 30.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    // The placeholder and the text field share this `Box`, so the
                                    // greyed zero sits exactly under where the typed digits
                                    // appear.
                                    Box(modifier = Modifier.weight(1f)) {
                                        // The zero placeholder is formatted for the currency and
                                        // is shown only while the field is empty.
                                        if (amount.isEmpty()) {
                                            Text(
                                                formatAmountForEditing(0L, currencyCode),
                                                color = c.txt3,
                                                fontSize = 30.sp,
                                                fontWeight = FontWeight.Bold,
                                            )
                                        }
                                        // The `VisualTransformation` only changes how the text is
                                        // displayed, so `amount` keeps the unformatted text that
                                        // `parseAmountToMinor` reads.
                                        BasicTextField(
                                            value = amount,
                                            onValueChange = {
                                                if (isAmountInputValid(it, currencyCode)) {
                                                    // Input that fails `isAmountInputValid` is dropped
                                                    // and the previous value stays, so `amount` only
                                                    // ever holds text accepted for this currency.
                                                    amount = it
                                                }
                                            },
                                            modifier = Modifier.fillMaxWidth(),
                                            textStyle =
                                                TextStyle(
                                                    color = c.txt,
                                                    fontSize = 30.sp,
                                                    fontWeight = FontWeight.Bold,
                                                ),
                                            keyboardOptions =
                                                KeyboardOptions(
                                                    keyboardType =
                                                        amountKeyboardType(currencyCode),
                                                ),
                                            singleLine = true,
                                            visualTransformation =
                                                amountThousandsTransformation(currencyCode),
                                            cursorBrush = SolidColor(c.green),
                                        )
                                    }
                                }
                                Spacer(Modifier.height(4.dp))
                                // Palo sotto il campo importo.
                                Box(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .height(2.dp)
                                            .background(c.green),
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            // The MAX link fills the field with the selected edge's full amount,
                            // formatted the same way as the initial prefill.
                            Text(
                                "MAX",
                                color = c.green,
                                style = SplittoType.fieldLabel,
                                fontWeight = FontWeight.Bold,
                                textDecoration = TextDecoration.Underline,
                                modifier =
                                    Modifier.clickable {
                                        // `maxMinor` is 0 only when no edge is selected, and this
                                        // link is shown only after an edge has been chosen.
                                        amount = formatAmountForEditing(maxMinor, currencyCode)
                                    },
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                        // The hint shows the selected edge's full amount as a formatted money
                        // string below the field.
                        Text(
                            stringResource(
                                R.string.settle_max,
                                money(maxMinor, currencyCode),
                            ),
                            color = c.txt3,
                            style = SplittoType.meta,
                        )
                        Spacer(Modifier.height(18.dp))
                        // Nota (facoltativa).
                        SheetFieldLabel(stringResource(R.string.expense_note_field))
                        SplittoFieldBox {
                            // The placeholder is drawn in `decorationBox` before `inner()`, so it
                            // sits behind the typed text and disappears once the note is not
                            // empty.
                            BasicTextField(
                                value = note,
                                onValueChange = { note = it },
                                modifier = Modifier.weight(1f),
                                textStyle = SplittoType.txName.copy(color = c.txt),
                                singleLine = true,
                                cursorBrush = SolidColor(c.green),
                                decorationBox = { inner ->
                                    if (note.isEmpty()) {
                                        Text(
                                            stringResource(R.string.expense_optional),
                                            color = c.txt3,
                                            style = SplittoType.txName,
                                        )
                                    }
                                    inner()
                                },
                            )
                        }

                        Spacer(Modifier.height(18.dp))
                        // Data del saldo (prefill oggi, cambiabile).
                        SheetFieldLabel(stringResource(R.string.expense_date_field))
                        // Tapping anywhere on the date row, including the icons, opens the dialog
                        // below; the clip comes before `clickable` so the ripple keeps the rounded
                        // shape.
                        Row(
                            modifier =
                                Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { datePickerOpen = true }
                                    .background(c.cardHi)
                                    .padding(horizontal = 14.dp, vertical = 11.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Filled.DateRange,
                                null,
                                Modifier.size(18.dp),
                                c.txt2,
                            )
                            Spacer(Modifier.width(8.dp))
                            // The label is recomputed from `dateMillis` on each composition, so it
                            // follows picker confirmations straight away.
                            Text(
                                formatDateLabel(dateMillis),
                                color = c.txt,
                                style = SplittoType.meta,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Spacer(Modifier.width(8.dp))
                            Icon(
                                Icons.Filled.Edit,
                                stringResource(R.string.expense_change_date_cd),
                                Modifier.size(18.dp),
                                c.green,
                            )
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }
        }
    }

    // Data — OK conferma la selezione (o lascia com'era); Cancel annulla.
    if (datePickerOpen) {
        // The picker state is created only while the dialog is open, so each time it opens it
        // starts from the current `dateMillis`.
        val pickerState =
            rememberDatePickerState(initialSelectedDateMillis = dateMillis)
        // Tapping outside the dialog and pressing Cancel both close it without changing the date;
        // OK keeps the old date if nothing is selected.
        DatePickerDialog(
            onDismissRequest = { datePickerOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let { dateMillis = it }
                        datePickerOpen = false
                    },
                ) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { datePickerOpen = false }) { Text("Cancel") }
            },
        ) {
            // Changes the user makes in the picker stay inside `pickerState` until OK copies them
            // into `dateMillis`.
            DatePicker(state = pickerState)
        }
    }
}

/**
 * Draws one tappable debt row, phrased from the subject member's side: "owes to" or "receives
 * from", then the other member's name, then the amount.
 */
@Composable
private fun DebtRow(
    edge: SettlementEdge,
    subjectMemberId: String,
    currencyCode: String,
    memberName: (String) -> String,
    onClick: () -> Unit,
) {
    val c = SplittoTheme.colors
    // The row uses the owing wording only when the subject is the payer. For an edge A→B with
    // subject A the row reads "owes to B" in coral; with subject B it reads "receives from A" in
    // green.
    val subjectOwes = edge.fromMemberId == subjectMemberId
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(13.dp))
                .background(Color(0xFF080B0A).copy(alpha = 0.62f))
                .border(1.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(13.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(
                if (subjectOwes) R.string.group_plan_owes_to
                else R.string.group_plan_receives_from,
            ),
            color = c.txt,
            style = SplittoType.meta,
        )
        // The chip names the counterparty, so the subject's own name never appears in the row.
        val otherId = if (subjectOwes) edge.toMemberId else edge.fromMemberId
        GreyNameChip(memberName(otherId))
        Spacer(Modifier.weight(1f))
        // The amount is shown the same way for both directions; only its colour marks whether the
        // subject pays or receives.
        Text(
            money(edge.amountMinor, currencyCode),
            color = if (subjectOwes) c.coral else c.green,
            style = SplittoType.cardName,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Draws an avatar and a name for a member id; the name is looked up once and used both for the
 * initials and for the label.
 */
@Composable
private fun MemberChip(
    id: String,
    memberName: (String) -> String,
    memberSeed: (String) -> String,
) {
    val name = memberName(id)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The avatar is a 26 dp blob seeded by `memberSeed` and labelled with initials taken from
        // the member's name.
        BlobAvatar(memberSeed(id), contactInitials(name), 26.dp)
        Spacer(Modifier.width(7.dp))
        // The name is kept to one line and ends in an ellipsis when it does not fit.
        Text(
            name,
            color = SplittoTheme.colors.txt,
            style = SplittoType.cardName,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
