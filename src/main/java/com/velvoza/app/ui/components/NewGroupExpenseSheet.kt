/*
 * Builds a group-expense form whose state is seeded once from the expense being edited, or from
 * defaults, and then kept in remembered variables. Each recomposition derives the parsed total,
 * the ordered participant shares and the save condition from that state, so the form, the split
 * sub-screen and the Save button agree with each other. A `sub` value switches the sheet body and
 * footer between the main form and the payer or split sub-screens. These sub-screens read and
 * write the same state, so leaving one keeps its choices. Dates go through LocalDayPickerDialog,
 * which converts between the picker's UTC-midnight values and local midnight, and SummaryRow is
 * the tappable line that opens each sub-screen.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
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
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.data.equalShares
import com.velvoza.app.data.isActive
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CategoryAutoDetect
import com.velvoza.app.ui.util.ExpenseCategory
import com.velvoza.app.ui.util.amountKeyboardType
import com.velvoza.app.ui.util.amountThousandsTransformation
import com.velvoza.app.ui.util.formatAmountForEditing
import com.velvoza.app.ui.util.formatDateLabel
import com.velvoza.app.ui.util.isAmountInputValid
import com.velvoza.app.ui.util.money
import com.velvoza.app.ui.util.parseAmountToMinor
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Label content for the date dialog's buttons, held as top-level composable lambdas and passed as
 * the content slot of TextButton.
 */
private val okButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_ok))
}

private val cancelButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}

/**
 * Labels of the select-all and select-none buttons on the split sub-screen.
 */
private val allOption: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.contacts_filter_all))
}

private val noneOption: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.expense_select_none))
}

/**
 * The sheet that adds an expense to a group, or edits [initial]: description, total, category
 * (guessed from the description until one is picked), who paid, who shares it (equally, or by
 * amounts typed per person), date and note. Save hands the form to [onSave]; it is offered only
 * with a total, someone to share it and shares that add up to the total.
 */
@Composable
fun NewGroupExpenseSheet(
    members: List<GroupMember>,
    myMemberId: String?,
    currencyCode: String,
    initial: GroupTransaction?,
    onSave: (GroupExpenseFormResult) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = SplittoTheme.colors
    // System zone used to turn a stored day into local-midnight millis, the same convention
    // LocalDayPickerDialog returns.
    val zone = ZoneId.systemDefault()
    // Removed members stay listed only where the expense already names them.
    val shown = members.filter { m ->
        m.isActive() || m.id == initial?.payerMemberId || initial?.participants?.any { it.memberId == m.id } == true
    }
    var description by remember { mutableStateOf(initial?.description.orEmpty()) }
    // The stored total in minor units is turned back into editable text; a new expense starts
    // empty, which parses to a total of zero.
    var amountText by remember { mutableStateOf(initial?.let { formatAmountForEditing(it.totalAmountMinor, currencyCode) }.orEmpty()) }
    var category by remember { mutableStateOf(initial?.category) }
    // True from the start when editing, so typing in the description never replaces the saved
    // category; for a new expense it flips to true once a category is chosen by hand.
    var categoryPicked by remember { mutableStateOf(initial != null) }
    var categoryOpen by remember { mutableStateOf(false) }
    // Falls back from the stored payer to the current user's member id to the first shown member;
    // it is null only when all three are missing, which keeps Save disabled.
    var payerId by remember { mutableStateOf(initial?.payerMemberId ?: myMemberId ?: shown.firstOrNull()?.id) }
    var selected by remember {
        // Editing keeps the stored participants even if some are no longer active; a new expense
        // preselects every active shown member.
        mutableStateOf(initial?.participants?.map { it.memberId }?.toSet() ?: shown.filter { it.isActive() }.map { it.id }.toSet())
    }
    // Null while the total is split equally; the typed share of each person otherwise.
    var custom by remember {
        // Only a stored split type other than "equal" loads the typed shares; "equal" is the same
        // literal written on save, so an equal split reopens as equal and its shares are
        // recomputed from the total.
        mutableStateOf(initial?.takeIf { it.splitType != "equal" }?.participants?.associate { it.memberId to it.shareMinor.toLong() })
    }
    var dateMillis by remember {
        // Takes the first ten characters of the stored occurredOn as an ISO date and converts that
        // day to local midnight; a value that fails to parse, or a new expense, uses the current
        // moment instead of midnight.
        mutableStateOf(
            initial?.let { runCatching { LocalDate.parse(it.occurredOn.take(10)) }.getOrNull() }
                ?.atStartOfDay(zone)?.toInstant()?.toEpochMilli() ?: System.currentTimeMillis(),
        )
    }
    var note by remember { mutableStateOf(initial?.note.orEmpty()) }
    // Which body is showing: the main form (NONE) or the payer or split sub-screen.
    var sub by remember { mutableStateOf(SubScreen.NONE) }
    var datePickerOpen by remember { mutableStateOf(false) }

    val you = stringResource(R.string.common_you)
    // Gives the localized "you" label for the current user, the member's name otherwise, and an
    // empty string for a null id or one not among the shown members.
    fun nameOf(id: String?) = shown.firstOrNull { it.id == id }?.let { if (it.isCurrentUser) you else it.name }.orEmpty()
    // Unparseable or empty amount text counts as zero, which fails the total > 0 test below.
    val total = parseAmountToMinor(amountText, currencyCode)?.toLong() ?: 0L
    // Selected ids in the order of the shown list; an id in `selected` that isn't among the shown
    // members is dropped here, so it never reaches the saved participants.
    val ordered = shown.filter { it.id in selected }.map { it.id }
    // Local copy of the delegated state so Kotlin can smart-cast it to non-null in the branch
    // below.
    val shares = custom
    // Equal mode divides the total with equalShares; custom mode gives each selected member their
    // typed share, zero if none was typed, and ignores typed shares of members who are no longer
    // selected.
    val participants = if (shares == null) equalShares(total, ordered)
        else ordered.map { GroupTransactionParticipant(it, (shares[it] ?: 0L).toInt()) }
    // Example: a total of 1000 with custom shares of 600 and 300 sums to 900, so this is false,
    // Save stays disabled and the split screen shows the mismatch.
    val sharesAddUp = participants.sumOf { it.shareMinor.toLong() } == total
    // Local copy for the smart cast used in the Save handler.
    val payer = payerId
    val canSave = total > 0 && participants.isNotEmpty() && sharesAddUp && payer != null

    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(
            when (sub) {
                SubScreen.PAYER -> R.string.expense_select_payer
                SubScreen.SPLIT -> R.string.expense_how_to_split
                // The main form's title tells adding from editing by whether an expense was passed
                // in.
                SubScreen.NONE -> if (initial == null) R.string.group_split_expense else R.string.expense_edit_cd
            },
        ),
        footer = {
            if (sub == SubScreen.NONE) {
                // Only the main form has Cancel and Save; sub-screens get a single Done button
                // instead.
                SplittoGhostButton(stringResource(R.string.common_cancel), onDismiss, Modifier.weight(1f))
                SplittoPrimaryButton(
                    stringResource(R.string.expense_save_action),
                    {
                        // When canSave holds the payer is already non-null; the check also gives
                        // the result a non-null payer id.
                        if (payer != null) {
                            // The description is trimmed while the note is passed as typed;
                            // splitType is written as "equal" or "custom", the strings the
                            // custom-share seed above checks when the expense is reopened, and the
                            // date is local midnight from the picker or the current moment for an
                            // untouched new expense.
                            onSave(
                                GroupExpenseFormResult(
                                    description = description.trim(),
                                    category = category,
                                    totalAmountMinor = total,
                                    splitType = if (shares == null) "equal" else "custom",
                                    note = note,
                                    occurredOnMillis = dateMillis,
                                    payerMemberId = payer,
                                    participants = participants,
                                ),
                            )
                        }
                    },
                    Modifier.weight(1f),
                    canSave,
                    null,
                )
            } else {
                // Done only returns to the main form; the choices made on the sub-screen already
                // live in the shared state.
                SplittoPrimaryButton(stringResource(R.string.expense_done), { sub = SubScreen.NONE }, Modifier.weight(1f), leadingIcon = null)
            }
        },
    ) {
        when (sub) {
            // Every shown member can be payer, including removed members kept because the expense
            // names them; a tap picks and returns to the form at once.
            SubScreen.PAYER -> shown.forEach { m ->
                SplittoSelectorOption(
                    text = nameOf(m.id),
                    selected = m.id == payerId,
                    onClick = { payerId = m.id; sub = SubScreen.NONE },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                )
            }
            SubScreen.SPLIT -> {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Selects every shown member, removed ones included when the expense names
                    // them, unlike the preselection of a new expense, which takes only active
                    // members.
                    TextButton(onClick = { selected = shown.map { it.id }.toSet() }, content = allOption)
                    // With nobody selected the participant list is empty, Save is disabled and the
                    // form summary shows the no-participants text.
                    TextButton(onClick = { selected = emptySet() }, content = noneOption)
                    // Drops every typed share and goes back to dividing the total equally among
                    // the selected members.
                    TextButton(onClick = { custom = null }) { Text(stringResource(R.string.expense_split_equally)) }
                }
                shown.forEach { m ->
                    Row(Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Unticking keeps the member's typed share in `custom`, but the
                        // participant list ignores it until they are ticked again.
                        Checkbox(
                            checked = m.id in selected,
                            onCheckedChange = { on -> selected = if (on) selected + m.id else selected - m.id },
                            colors = CheckboxDefaults.colors(checkedColor = c.green),
                        )
                        // The amount shown is the share the member would save with now: the equal
                        // share in equal mode, the typed amount otherwise, zero if not selected.
                        // Editing any amount switches to custom mode by snapshotting all selected
                        // members' current shares, replacing the edited one and ticking that
                        // member. Example: total 900 split 300/300/300; typing 500 for one gives
                        // 500/300/300, a sum of 1100, so the mismatch line appears.
                        SplittoAllocationRow(
                            coverRef = "",
                            name = nameOf(m.id),
                            amountMinor = participants.firstOrNull { it.memberId == m.id }?.shareMinor?.toLong() ?: 0L,
                            onAmountChange = { minor ->
                                custom = participants.associate { it.memberId to it.shareMinor.toLong() } + (m.id to minor)
                                selected = selected + m.id
                            },
                            modifier = Modifier.weight(1f),
                            currencyCode = currencyCode,
                        )
                    }
                }
                // Shows the shares' sum against the total in coral whenever they differ, including
                // when nobody is selected and the total is non-zero.
                if (!sharesAddUp) {
                    Text(
                        "${money(participants.sumOf { it.shareMinor.toLong() }, currencyCode)} / ${money(total, currencyCode)}",
                        style = SplittoType.meta,
                        color = c.coral,
                    )
                }
            }
            SubScreen.NONE -> {
                SheetFieldLabel(stringResource(R.string.expense_description_label))
                SplittoFieldBox {
                    // Auto-detection reruns on each keystroke until a category is picked by hand;
                    // when editing an existing expense it never runs.
                    BasicTextField(
                        value = description,
                        onValueChange = {
                            description = it
                            if (!categoryPicked) category = CategoryAutoDetect.detectCategory(it)
                        },
                        singleLine = true,
                        textStyle = SplittoType.txName.copy(color = c.txt),
                        cursorBrush = SolidColor(c.green),
                        modifier = Modifier.weight(1f),
                        decorationBox = { inner ->
                            if (description.isEmpty()) Text(stringResource(R.string.expense_description_placeholder_group), style = SplittoType.txName, color = c.txt3)
                            inner()
                        },
                    )
                }
                Spacer(Modifier.height(14.dp))
                SheetFieldLabel(stringResource(R.string.expense_total_amount_label))
                SplittoFieldBox {
                    // Input that fails the currency's validation is dropped, so the text keeps its
                    // previous value; thousands grouping is applied only on screen, and amountText
                    // keeps the raw input that parseAmountToMinor reads.
                    BasicTextField(
                        value = amountText,
                        onValueChange = { if (isAmountInputValid(it, currencyCode)) amountText = it },
                        singleLine = true,
                        textStyle = SplittoType.txName.copy(color = c.txt),
                        keyboardOptions = KeyboardOptions(keyboardType = amountKeyboardType(currencyCode)),
                        visualTransformation = amountThousandsTransformation(currencyCode),
                        cursorBrush = SolidColor(c.green),
                        modifier = Modifier.weight(1f),
                        decorationBox = { inner ->
                            if (amountText.isEmpty()) Text(stringResource(R.string.expense_amount_hint), style = SplittoType.txName, color = c.txt3)
                            inner()
                        },
                    )
                    Text(currencyCode, style = SplittoType.meta, color = c.txt2)
                }
                Spacer(Modifier.height(14.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ExpenseCategoryChip(category, Modifier.weight(1f, fill = false), stringResource(R.string.expense_no_category))
                    Spacer(Modifier.weight(1f))
                    // Toggles the inline category list below.
                    TextButton(onClick = { categoryOpen = !categoryOpen }) {
                        Text(stringResource(R.string.category_change), color = c.green)
                    }
                }
                if (categoryOpen) {
                    // Picking a category also marks it as picked, which stops description-based
                    // detection, and closes the list.
                    val pick = CategoryItemContent(ExpenseCategory.all, category, c) {
                        category = it
                        categoryPicked = true
                        categoryOpen = false
                    }
                    // A bounded height keeps the lazy list inside the sheet's layout.
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 280.dp)) {
                        // Keyed by category value so each row keeps its identity.
                        items(ExpenseCategory.all.size, key = { ExpenseCategory.all[it].value }) { i -> pick(this, i) }
                    }
                }
                Spacer(Modifier.height(14.dp))
                SheetFieldLabel(stringResource(R.string.expense_paid_by_label))
                SummaryRow(nameOf(payerId)) { sub = SubScreen.PAYER }
                Spacer(Modifier.height(14.dp))
                SheetFieldLabel(stringResource(R.string.expense_split_among))
                // Reads "split equally · names" in equal mode, the names alone in custom mode, or
                // the no-participants text; names follow the shown-members order.
                SummaryRow(
                    if (participants.isEmpty()) stringResource(R.string.expense_no_participants)
                    else (if (shares == null) stringResource(R.string.expense_split_equally) + " · " else "") +
                        participants.joinToString(", ") { nameOf(it.memberId) },
                ) { sub = SubScreen.SPLIT }
                // Null when the current user has no member id or isn't among the participants,
                // which shows the not-involved text instead of a share.
                val myShare = participants.firstOrNull { it.memberId == myMemberId }
                Text(
                    if (myShare == null) stringResource(R.string.expense_not_involved)
                    else "${stringResource(R.string.expense_your_share)}: ${money(myShare.shareMinor.toLong(), currencyCode)}",
                    style = SplittoType.meta,
                    color = c.txt2,
                    modifier = Modifier.padding(top = 6.dp),
                )
                Spacer(Modifier.height(14.dp))
                SheetFieldLabel(stringResource(R.string.expense_date_label))
                Row(
                    Modifier.clip(SplittoShapes.field).clickable { datePickerOpen = true }.background(c.cardHi)
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.DateRange, stringResource(R.string.expense_change_date_cd), Modifier.size(18.dp), tint = c.txt2)
                    Spacer(Modifier.width(8.dp))
                    Text(formatDateLabel(dateMillis), style = SplittoType.meta, color = c.txt, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.height(14.dp))
                SheetFieldLabel(stringResource(R.string.expense_note_field))
                SplittoFieldBox {
                    BasicTextField(
                        value = note,
                        onValueChange = { note = it },
                        singleLine = true,
                        textStyle = SplittoType.txName.copy(color = c.txt),
                        cursorBrush = SolidColor(c.green),
                        modifier = Modifier.weight(1f),
                        decorationBox = { inner ->
                            if (note.isEmpty()) Text(stringResource(R.string.expense_optional), style = SplittoType.txName, color = c.txt3)
                            inner()
                        },
                    )
                }
                Spacer(Modifier.height(6.dp))
            }
        }
    }

    // Shown outside the sheet; the dialog reports the picked day through the first lambda and
    // closes itself through the second.
    if (datePickerOpen) LocalDayPickerDialog(dateMillis, { dateMillis = it }) { datePickerOpen = false }
}

/** Picks a day around [millis]; [onPick] gets local midnight of it, then the dialog closes. */
@Composable
internal fun LocalDayPickerDialog(millis: Long, onPick: (Long) -> Unit, onDismiss: () -> Unit) {
    // The picker works in UTC-midnight millis; the forms keep local midnight of the same day.
    val zone = ZoneId.systemDefault()
    // Day that millis falls on in the device's zone.
    val local = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    // Re-expressed as UTC midnight of that same day. Example: at UTC+2, local midnight is 22:00
    // UTC of the previous day, so passing the raw millis would preselect the day before. The state
    // is remembered, so a later change to millis does not move the selection while the dialog is
    // open.
    val pickerState = rememberDatePickerState(initialSelectedDateMillis = local.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                pickerState.selectedDateMillis?.let {
                    // Reads the picker's UTC-midnight value as a calendar day and returns local
                    // midnight of it; with no day selected onPick is skipped, but the dialog still
                    // closes.
                    onPick(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli())
                }
                onDismiss()
            }, content = okButton)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelButton) },
    ) { DatePicker(state = pickerState) }
}

/** A tappable line of the form showing the current choice; the tap opens its sub-screen. */
@Composable
private fun SummaryRow(text: String, onClick: () -> Unit) {
    val c = SplittoTheme.colors
    Row(
        Modifier.fillMaxWidth().clip(SplittoShapes.field).clickable(onClick = onClick).background(c.cardHi)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Long participant lists wrap to at most two lines; the weight leaves room for the arrow.
        Text(text, style = SplittoType.txName, color = c.txt, maxLines = 2, modifier = Modifier.weight(1f))
        // The arrow is decorative, so it has no content description.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = c.txt2, modifier = Modifier.size(18.dp))
    }
}
