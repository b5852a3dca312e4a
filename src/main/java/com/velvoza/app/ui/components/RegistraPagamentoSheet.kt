/*
 * Builds the bottom sheet that records a payment with one contact. Group lines are split by the
 * sign of their net into lines the contact owes you and lines you owe the contact. The chosen role
 * picks one of the two sets, and the amount is prefilled with that set's summed residual. The
 * allocation map, keyed by groupId, is re-proposed whenever the role, the amount or the MAX
 * shortcut changes. Submitting turns every positive entry into a SettlementAllocation and passes
 * it to onRegister with the role, note and date. In single-group mode the register button first
 * opens a confirmation step.
 */
package com.velvoza.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SwapHoriz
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.AllocLine
import com.velvoza.app.data.ContactGroupLine
import com.velvoza.app.data.PendingRole
import com.velvoza.app.data.proposeAllocation
import com.velvoza.app.data.remote.SettlementAllocation
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.amountKeyboardType
import com.velvoza.app.ui.util.amountThousandsTransformation
import com.velvoza.app.ui.util.currencySymbol
import com.velvoza.app.ui.util.formatAmountForEditing
import com.velvoza.app.ui.util.formatDateLabel
import com.velvoza.app.ui.util.isAmountInputValid
import com.velvoza.app.ui.util.money
import com.velvoza.app.ui.util.parseAmountToMinor
import kotlin.math.abs

/**
 * Sheet "Registra pagamento" verso un contatto: sceglie la direzione (chi paga
 * chi), l'importo e la sua allocazione sulle righe gruppo in comune.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistraPagamentoSheet(
    contactName: String,
    /** Signed totale verso il contatto (>0 lui ti deve). */
    totalMinor: Long,
    currencyCode: String = CurrencyController.current,
    /** Righe gruppo: >0 = lui deve a te, <0 = tu devi a lui. */
    groups: List<ContactGroupLine>,
    onDismiss: () -> Unit,
    onRegister: (PendingRole, List<SettlementAllocation>, note: String, dateMillis: Long) -> Unit,
    modifier: Modifier = Modifier,
    /** Singolo gruppo: ruolo fisso, importo modificabile e passo di conferma. */
    singleGroup: Boolean = false,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val c = SplittoTheme.colors
    val focusManager = LocalFocusManager.current

    // Lines with a zero net fall into neither list, so they never appear as rows. Both lists are
    // recomputed only when groups changes.
    val receiving = remember(groups) { groups.filter { it.signedNetMinor > 0 } }
    val paying = remember(groups) { groups.filter { it.signedNetMinor < 0 } }
    // The role, amount and allocation below are remembered without keys, so a later change to
    // groups does not reset them. Only flip, MAX and edits recompute them.
    var role by remember {
        mutableStateOf(
            when {
                // Example: totalMinor = 1500 starts as RECEIVER and -300 starts as PAYER. With 0
                // the role depends on whether any receiving line exists.
                totalMinor > 0L -> PendingRole.RECEIVER
                totalMinor < 0L -> PendingRole.PAYER
                // senza totale si parte dal ruolo che ha righe da incassare
                receiving.isNotEmpty() -> PendingRole.RECEIVER
                else -> PendingRole.PAYER
            },
        )
    }
    // importo pre-riempito col cap del ruolo iniziale; al flip si aggiorna col nuovo cap
    var amountInput by remember {
        // Example: receiving nets 1000 and 250 give a cap of 1250, so the field opens with 1250
        // formatted for editing in the sheet's currency.
        mutableStateOf(formatAmountForEditing(capFor(receiving, paying, role), currencyCode))
    }
    // allocazione per groupId
    var allocation by remember {
        // Starts from the same cap as the amount field, so the first allocation matches the
        // prefilled amount.
        mutableStateOf(
            proposeAllocation(capFor(receiving, paying, role), allocLinesFor(receiving, paying, role)),
        )
    }
    var note by remember { mutableStateOf("") }
    // Defaults to the current instant; only the date picker changes it.
    var dateMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    var showDatePicker by remember { mutableStateOf(false) }
    // stato del campo importo in single-group: svuotato al focus, ripristinato se lasciato vuoto
    var amountFocused by remember { mutableStateOf(false) }
    // Holds the text shown before single-group focus cleared the field, so it can be put back if
    // the user leaves the field empty.
    var amountBeforeFocus by remember { mutableStateOf("") }

    // These values are derived again on every recomposition from the current role, amount and
    // allocation.
    val lines = linesFor(receiving, paying, role)
    val cap = capFor(receiving, paying, role)
    val hasLines = lines.isNotEmpty()
    // Text that does not parse counts as 0, which keeps allocOk false and disables registering.
    val amountInputMinor = parseAmountToMinor(amountInput, currencyCode)?.toLong() ?: 0L
    // Sums only the groupIds of the current role, so entries left over for other groups do not
    // count.
    val allocSum = lines.sumOf { allocation[it.groupId] ?: 0L }
    // Example: amount 1250 with rows 1000 and 250 is ok. Rows 1000 and 200 are not, and the footer
    // shows 50 missing.
    val allocOk = amountInputMinor > 0L && allocSum == amountInputMinor
    val canRegister = hasLines && allocOk
    var confirming by remember { mutableStateOf(false) }

    // Kept across recompositions until lines or onRegister change. Role, allocation, note and date
    // are read through their state delegates when the lambda runs, so it sends the current values.
    val submit = remember(lines, onRegister) {
        {
            val allocations = lines.mapNotNull { line ->
                val minor = allocation[line.groupId] ?: 0L
                // Rows at zero are dropped, so groups with nothing allocated produce no
                // SettlementAllocation.
                if (minor <= 0L) {
                    null
                } else {
                    SettlementAllocation(line.groupId, line.groupName, line.myMemberId, line.otherMemberId, minor)
                }
            }
            onRegister(role, allocations, note, dateMillis)
        }
    }

    // Only single-group mode names the contact and the direction in the title; multi-group uses
    // one generic title.
    val title = when {
        !singleGroup -> stringResource(R.string.contact_register_payment)
        role == PendingRole.PAYER -> stringResource(R.string.registra_title_paying, contactName)
        else -> stringResource(R.string.registra_title_receiving, contactName)
    }
    // Switching role discards any typed amount and row edits. Both are rebuilt from the new role's
    // cap and lines.
    fun flip() {
        // chiude la tastiera prima di ricalcolare importo e allocazione
        focusManager.clearFocus()
        // Only two roles exist here, so the flip always alternates between RECEIVER and PAYER.
        val next = if (role == PendingRole.RECEIVER) PendingRole.PAYER else PendingRole.RECEIVER
        role = next
        amountInput = formatAmountForEditing(capFor(receiving, paying, next), currencyCode)
        allocation = proposeAllocation(capFor(receiving, paying, next), allocLinesFor(receiving, paying, next))
    }

    SplittoSheet(
        onDismiss = onDismiss,
        modifier = modifier,
        title = title,
        sheetState = sheetState,
        footer = {
            if (confirming) {
                // Going back keeps the amount, allocation, note and date, because all of them live
                // outside the animated content.
                SplittoGhostButton(stringResource(R.string.common_back), { confirming = false }, Modifier.weight(1f))
                // This button has no enabled check. The step is reached only through the register
                // button below, which is enabled only when canRegister holds.
                SplittoPrimaryButton(
                    stringResource(R.string.common_confirm),
                    { submit() },
                    Modifier.weight(1f),
                    leadingIcon = null,
                )
            } else {
                SplittoGhostButton(stringResource(R.string.common_cancel), onDismiss, Modifier.weight(1f))
                SplittoPrimaryButton(
                    stringResource(R.string.contact_register_payment),
                    {
                        // Single-group mode inserts the confirmation step; multi-group submits at
                        // once.
                        if (singleGroup) {
                            confirming = true
                        } else {
                            submit()
                        }
                    },
                    Modifier.weight(1f),
                    enabled = canRegister,
                    leadingIcon = null,
                )
            }
        },
    ) {
        // Swaps between the confirmation text and the editing form while the footer changes its
        // buttons in step.
        AnimatedContent(targetState = confirming, label = "registraContent") { isConfirming ->
            if (isConfirming) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Repeats the parsed amount and the contact name, and picks the wording by
                    // role.
                    Text(
                        text = stringResource(
                            if (role == PendingRole.PAYER) R.string.registra_confirm_paying
                            else R.string.registra_confirm_receiving,
                            money(amountInputMinor, currencyCode),
                            contactName,
                        ),
                        style = SplittoType.cardName,
                        color = c.txt,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    )
                    Spacer(Modifier.height(18.dp))
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        // tap a vuoto → chiudi la tastiera
                        .pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } },
                ) {
                    // The direction row and flip control exist only in multi-group mode, where the
                    // role can be changed.
                    if (!singleGroup) {
                        // riga direzione con il pallino che inverte il ruolo
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(
                                    if (role == PendingRole.RECEIVER) R.string.settle_contact_paid_you
                                    else R.string.settle_you_paid_contact,
                                    contactName,
                                ),
                                color = c.txt,
                                style = SplittoType.cardName,
                                modifier = Modifier.weight(1f),
                            )
                            // A 40dp circular tap target that runs flip.
                            Box(
                                modifier = Modifier.size(40.dp).clip(CircleShape).background(c.cardHi).clickable(onClick = ::flip),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(Icons.Filled.SwapHoriz, contentDescription = stringResource(R.string.settle_invert_direction), tint = c.green)
                            }
                        }
                    }

                    // With no lines for the role there is no amount field or allocation, and the
                    // register button stays disabled because hasLines is false.
                    if (!hasLines) {
                        Spacer(Modifier.height(14.dp))
                        Text(stringResource(R.string.settle_no_balance_direction), color = c.txt2, style = SplittoType.meta)
                    } else {
                        Spacer(Modifier.height(if (singleGroup) 2.dp else 18.dp))
                        if (singleGroup) {
                            // Single-group mode shows the date above the amount; multi-group shows
                            // it after the note.
                            SettleDateField(dateMillis) { showDatePicker = true }
                            Spacer(Modifier.height(18.dp))
                        }
                        SheetFieldLabel(
                            stringResource(
                                if (singleGroup) R.string.registra_amount_label_editable
                                else R.string.expense_step_amount,
                            ),
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        currencySymbol(currencyCode),
                                        color = c.green,
                                        fontSize = 30.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    Box(Modifier.weight(1f)) {
                                        // A formatted zero is drawn behind the empty field as a
                                        // placeholder, dimmer in single-group mode.
                                        if (amountInput.isEmpty()) {
                                            Text(
                                                formatAmountForEditing(0L, currencyCode),
                                                color = if (singleGroup) c.txt3 else c.txt2,
                                                fontSize = 30.sp,
                                                fontWeight = FontWeight.Bold,
                                            )
                                        }
                                        BasicTextField(
                                            value = amountInput,
                                            onValueChange = { new ->
                                                if (isAmountInputValid(new, currencyCode)) {
                                                    amountInput = new
                                                    // Unlike proposeAllocation alone, this puts any part
                                                    // the proposal leaves uncovered on one line.
                                                    // Example: rows 1000 and 250 with 1500 typed: if the
                                                    // proposal covers 1250, the remaining 250 goes to
                                                    // the last line in the helper's ordering.
                                                    allocation = allocateWithOverflow(
                                                        parseAmountToMinor(new, currencyCode)?.toLong() ?: 0L,
                                                        allocLinesFor(receiving, paying, role),
                                                    )
                                                }
                                            },
                                            modifier = Modifier.fillMaxWidth().then(
                                                if (singleGroup) {
                                                    // The amountFocused flag makes the clear and restore
                                                    // each run once per focus session, even if focus
                                                    // events repeat.
                                                    Modifier.onFocusChanged { fs ->
                                                        if (fs.isFocused && !amountFocused) {
                                                            amountFocused = true
                                                            amountBeforeFocus = amountInput
                                                            amountInput = ""
                                                            allocation = proposeAllocation(0L, allocLinesFor(receiving, paying, role))
                                                        } else if (!fs.isFocused && amountFocused) {
                                                            amountFocused = false
                                                            // A non-empty amount typed during focus is kept.
                                                            // Only an empty field reverts to the earlier text
                                                            // and its allocation.
                                                            if (amountInput.isEmpty()) {
                                                                amountInput = amountBeforeFocus
                                                                allocation = allocateWithOverflow(
                                                                    parseAmountToMinor(amountBeforeFocus, currencyCode)?.toLong() ?: 0L,
                                                                    allocLinesFor(receiving, paying, role),
                                                                )
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Modifier
                                                },
                                            ),
                                            textStyle = TextStyle(color = c.txt, fontSize = 30.sp, fontWeight = FontWeight.Bold),
                                            keyboardOptions = KeyboardOptions(keyboardType = amountKeyboardType(currencyCode)),
                                            singleLine = true,
                                            visualTransformation = amountThousandsTransformation(currencyCode),
                                            cursorBrush = SolidColor(c.green),
                                        )
                                    }
                                }
                                // The thin green underline marks the editable amount in
                                // single-group mode.
                                if (singleGroup) {
                                    Spacer(Modifier.height(4.dp))
                                    Box(Modifier.fillMaxWidth().height(2.dp).background(c.green))
                                }
                            }
                            Spacer(Modifier.width(8.dp))
                            if (singleGroup) {
                                // MAX restores the full cap and its proposed allocation, undoing
                                // any partial amount.
                                Text(
                                    "MAX",
                                    modifier = Modifier.clickable {
                                        amountInput = formatAmountForEditing(cap, currencyCode)
                                        allocation = proposeAllocation(cap, allocLinesFor(receiving, paying, role))
                                    },
                                    color = c.green,
                                    fontWeight = FontWeight.Bold,
                                    textDecoration = TextDecoration.Underline,
                                    style = SplittoType.fieldLabel,
                                )
                            } else {
                                // Multi-group mode shows the currency code where single-group mode
                                // shows MAX.
                                Text(currencyCode, color = c.txt2, fontWeight = FontWeight.SemiBold, style = SplittoType.fieldLabel)
                            }
                        }
                        if (!singleGroup) {
                            Spacer(Modifier.height(6.dp))
                            // States the cap, i.e. the summed absolute nets for the current role.
                            Text(
                                stringResource(R.string.settle_max, money(cap, currencyCode)),
                                color = c.txt3,
                                style = SplittoType.meta,
                            )
                        }
                        Spacer(Modifier.height(18.dp))

                        if (!singleGroup) {
                            SheetFieldLabel(stringResource(R.string.settle_how_to_split_it))
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                for (line in lines) {
                                    // Each row edit is clamped to 0..amountInputMinor and leaves
                                    // other rows untouched, so the sum can drift from the amount.
                                    // Example: with amount 1250, entering 2000 stores 1250. Each
                                    // row formats its value with its group's own currency.
                                    SplittoAllocationRow(
                                        line.groupCoverRef.orEmpty(),
                                        line.groupName,
                                        allocation[line.groupId] ?: 0L,
                                        { minor ->
                                            allocation = allocation + (line.groupId to minor.coerceIn(0L, amountInputMinor))
                                        },
                                        currencyCode = line.groupCurrency,
                                    )
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The check icon and green text show only when the rows add up
                                // exactly to a positive amount.
                                if (allocOk) {
                                    Icon(Icons.Filled.CheckCircle, null, modifier = Modifier.size(18.dp), tint = c.green)
                                    Spacer(Modifier.width(6.dp))
                                }
                                Text(
                                    stringResource(
                                        R.string.settle_allocated_of,
                                        money(allocSum, currencyCode),
                                        money(amountInputMinor, currencyCode),
                                    ),
                                    color = if (allocOk) c.green else c.coral,
                                    fontWeight = FontWeight.SemiBold,
                                    style = SplittoType.meta,
                                )
                                Spacer(Modifier.weight(1f))
                                if (!allocOk) {
                                    // Example: amount 1250 with rows summing to 1200 gives -50,
                                    // shown as 50 missing. Rows summing to 1300 give +50, shown as
                                    // 50 extra.
                                    val diff = allocSum - amountInputMinor
                                    val diffText = if (diff < 0L) {
                                        stringResource(R.string.settle_missing, money(-diff, currencyCode))
                                    } else {
                                        stringResource(R.string.settle_extra, money(diff, currencyCode))
                                    }
                                    Text(diffText, color = c.coral, style = SplittoType.meta)
                                }
                            }
                            Spacer(Modifier.height(18.dp))
                        }

                        SheetFieldLabel(stringResource(R.string.expense_note_field))
                        SplittoFieldBox {
                            // The note is optional and single-line; the placeholder is drawn by
                            // decorationBox only while it is empty.
                            BasicTextField(
                                value = note,
                                onValueChange = { note = it },
                                modifier = Modifier.weight(1f),
                                textStyle = SplittoType.txName.copy(color = c.txt),
                                singleLine = true,
                                cursorBrush = SolidColor(c.green),
                                decorationBox = { inner ->
                                    if (note.isEmpty()) {
                                        Text(stringResource(R.string.expense_optional), color = c.txt3, style = SplittoType.txName)
                                    }
                                    inner()
                                },
                            )
                        }
                        if (!singleGroup) {
                            Spacer(Modifier.height(18.dp))
                            SettleDateField(dateMillis) { showDatePicker = true }
                        }
                        Spacer(Modifier.height(16.dp))
                        // The status line uses a different string resource per role, and the payer
                        // version includes the contact's name.
                        if (!singleGroup) {
                            Text(
                                if (role == PendingRole.RECEIVER) stringResource(R.string.settle_recorded_confirmed)
                                else stringResource(R.string.settle_awaiting_confirm, contactName),
                                color = c.txt2,
                                style = SplittoType.meta,
                            )
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                }
            }
        }
    }

    // The picker state is created only while the dialog is shown, so each opening starts from the
    // current dateMillis.
    if (showDatePicker) {
        // If the picker has no selection when confirmed, the let block is skipped and the previous
        // date stays.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = dateMillis)
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    pickerState.selectedDateMillis?.let { dateMillis = it }
                    showDatePicker = false
                }) {
                    Text(stringResource(R.string.common_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        ) { DatePicker(state = pickerState) }
    }
}

/**
 * RECEIVER selects the lines with a positive net and any other role selects the negative ones.
 */
private fun linesFor(receiving: List<ContactGroupLine>, paying: List<ContactGroupLine>, r: PendingRole) =
    if (r == PendingRole.RECEIVER) receiving else paying
/**
 * Example: paying nets -400 and -600 give a cap of 1000, since signs are dropped before summing.
 */
private fun capFor(receiving: List<ContactGroupLine>, paying: List<ContactGroupLine>, r: PendingRole) =
    linesFor(receiving, paying, r).sumOf { abs(it.signedNetMinor) }
/**
 * Each AllocLine gets the absolute residual plus the archived flag and creation time that the
 * overflow ordering uses.
 */
private fun allocLinesFor(receiving: List<ContactGroupLine>, paying: List<ContactGroupLine>, r: PendingRole) =
    linesFor(receiving, paying, r).map { AllocLine(it.groupId, abs(it.signedNetMinor), it.groupArchived, it.groupCreatedAt) }

// Proposta di allocazione; l'eventuale eccedenza oltre i residui va sull'ultima
// riga in ordine (archiviate prima, poi per data di creazione e per id).
private fun allocateWithOverflow(amountMinor: Long, lines: List<AllocLine>): Map<String, Long> {
    // The helper starts from the plain proposal, then adds whatever part of the requested amount
    // that proposal leaves unassigned.
    val base = proposeAllocation(amountMinor, lines)
    // With no lines there is nowhere to put an excess, so the proposal is returned as is.
    if (lines.isEmpty()) return base
    // A negative amount is treated as 0, so it never produces an excess.
    val requested = amountMinor.coerceAtLeast(0L)
    val overflow = requested - base.values.sum()
    // When the proposal already accounts for the whole amount, no line is changed.
    if (overflow <= 0L) return base
    // Archived lines sort first, then older creation times, then groupId. Example: one archived
    // line, plus unarchived lines created at 10 and 20: the overflow goes to the unarchived line
    // created at 20.
    val target = lines
        .sortedWith(compareByDescending<AllocLine> { it.archived }.thenBy { it.createdAt }.thenBy { it.groupId })
        .last()
    // The excess is added on top of the target's proposed share, so that line can exceed its own
    // residual.
    return base + (target.groupId to ((base[target.groupId] ?: 0L) + overflow))
}

// Campo data: icona + data + matita, il tap apre il DatePicker.
@Composable
private fun SettleDateField(dateMillis: Long, onClick: () -> Unit) {
    // The label and the row are emitted as siblings into the caller's layout, so the caller sets
    // the spacing around them.
    val c = SplittoTheme.colors
    SheetFieldLabel(stringResource(R.string.expense_date_field))
    // Clipping before clickable keeps the ripple inside the rounded corners; the padding sits
    // inside the background.
    Row(
        modifier = Modifier.clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .background(c.cardHi)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.DateRange, null, modifier = Modifier.size(18.dp), tint = c.txt2)
        Spacer(Modifier.width(8.dp))
        // Only the trailing pencil icon carries a content description; the leading calendar icon
        // is decorative.
        Text(formatDateLabel(dateMillis), style = SplittoType.meta, color = c.txt, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(8.dp))
        Icon(Icons.Filled.Edit, stringResource(R.string.expense_change_date_cd), modifier = Modifier.size(18.dp), tint = c.green)
    }
}
