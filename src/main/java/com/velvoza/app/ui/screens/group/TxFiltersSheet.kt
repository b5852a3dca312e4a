/*
 * Builds the bottom sheet that edits a group's transaction filters, covering category, member and
 * payer chips, an amount range and a date range. The incoming TxFilters is passed through
 * withDateDefaultsIfNull(dateBounds) into a local draft state, and every control replaces that
 * draft with a copy holding one changed field. Apply hands the draft, after
 * withDatesNormalized(dateBounds), to onApply, while Cancel and sheet dismissal call onDismiss and
 * drop the draft. The amount fields keep their own text state beside the draft's minor-unit
 * values. Each date field opens its own Material date picker, and the picker's UTC-midnight millis
 * are converted to LocalDate and back.
 */
package com.velvoza.app.ui.screens.group

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.data.GroupMember
import com.velvoza.app.ui.components.SheetFieldLabel
import com.velvoza.app.ui.components.SplittoFieldBox
import com.velvoza.app.ui.components.SplittoFilterChip
import com.velvoza.app.ui.components.SplittoGhostButton
import com.velvoza.app.ui.components.SplittoPrimaryButton
import com.velvoza.app.ui.components.SplittoSheet
import com.velvoza.app.ui.components.expenseCategoryIcon
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.ExpenseCategory
import com.velvoza.app.ui.util.amountKeyboardType
import com.velvoza.app.ui.util.amountThousandsTransformation
import com.velvoza.app.ui.util.formatAmountForEditing
import com.velvoza.app.ui.util.formatDateLabel
import com.velvoza.app.ui.util.isAmountInputValid
import com.velvoza.app.ui.util.parseAmountToMinor

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Converts a calendar date to UTC-midnight millis for the Material date picker. */
private fun LocalDate.toUtcMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/** Converts a date-picker UTC-midnight millis selection back to a [LocalDate]. */
private fun Long.toUtcLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneOffset.UTC).toLocalDate()

/** Toggles [item] in the multi-select [set] (add if absent, remove if present). */
private fun <T> Set<T>.toggle(item: T): Set<T> =
    if (item in this) this - item else this + item

/**
 * Transactions screen filter bottom sheet.
 *
 * Category, Members and Payer are multi-select chip sections; amount and date each take a
 * from/to pair.
 *
 * The Members chips list ALL [members].
 *
 * Edits stay on a local copy of [initial]; nothing is passed on until "Apply filters", and
 * Cancel simply dismisses the sheet.
 *
 * The Category section only shows categories present in this group's transactions
 * ([presentCategories]), the raw stored category keys. Each key is mapped to its localized
 * label via [ExpenseCategory.categoryLabelRes].
 *
 * The date editors use the Material 3 date picker ([DatePickerDialog] + [rememberDatePickerState])
 * and write the draft's `dateFrom`/`dateTo`.
 */
@Composable
fun TxFiltersSheet(
    initial: TxFilters,
    presentCategories: List<String>,
    members: List<GroupMember>,
    payingMemberIds: List<String>,
    memberName: (String) -> String,
    dateBounds: Pair<LocalDate, LocalDate>,
    currencyCode: String,
    onApply: (TxFilters) -> Unit,
    onDismiss: () -> Unit,
    sheetState: SheetState,
) {
    val colors = SplittoTheme.colors
    // The context is needed because the category sort below resolves labels inside a plain
    // sortedBy lambda, where the composable stringResource cannot be called.
    val context = LocalContext.current
    // Work on a local copy so Cancel can leave the applied filters untouched.
    var draft by remember {
        // remember has no keys, so the draft is built only once while the sheet stays composed; a
        // later change to initial or dateBounds does not reset the edits in progress.
        mutableStateOf(initial.withDateDefaultsIfNull(dateBounds))
    }
    // The typed text is held apart from draft.amountFromMinor so the field shows exactly what the
    // user entered, which the parsed minor value alone could not reproduce; a null initial bound
    // starts as empty text.
    val amountFromText = remember {
        mutableStateOf(initial.amountFromMinor?.let { formatAmountForEditing(it, currencyCode) } ?: "")
    }
    val amountToText = remember {
        mutableStateOf(initial.amountToMinor?.let { formatAmountForEditing(it, currencyCode) } ?: "")
    }

    // The footer's two buttons share its width equally through weight(1f), and only the Apply
    // lambda reads the draft.
    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.filter_title),
        sheetState = sheetState,
        footer = {
            // Cancel | Apply filters : 1/1.
            SplittoGhostButton(
                stringResource(R.string.filter_cancel),
                onDismiss,
                Modifier.weight(1f),
                true,
            )
            SplittoPrimaryButton(
                stringResource(R.string.filter_apply),
                { onApply(draft.withDatesNormalized(dateBounds)) },
                Modifier.weight(1f),
                leadingIcon = null,
            )
        },
    ) {
        // Only the categories present in this group's transactions, sorted by localized label.
        if (presentCategories.isNotEmpty()) {
            SheetFieldLabel(stringResource(R.string.filter_category).uppercase(), color = colors.txt)
            // Sorting by the resolved label rather than the raw key makes chip order follow the
            // current locale; each key is resolved once per comparison via getString.
            val orderedPresent = presentCategories.sortedBy { key ->
                context.getString(ExpenseCategory.categoryLabelRes(key))
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Selection is read from draft.categories, so a tap redraws the chip at once; for
                // example, with categories {k}, tapping k gives {} and tapping it again gives {k}.
                orderedPresent.forEach { key ->
                    SplittoFilterChip(
                        label = stringResource(ExpenseCategory.categoryLabelRes(key)),
                        selected = key in draft.categories,
                        onClick = {
                            draft = draft.copy(categories = draft.categories.toggle(key))
                        },
                        // The icon is derived from the raw stored key.
                        leadingIcon = expenseCategoryIcon(key),
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
        }

        // Members: all group members, multi-select.
        SheetFieldLabel(stringResource(R.string.filter_member).uppercase(), color = colors.txt)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips are driven by member.id, and the label comes from memberName rather than from
            // fields of GroupMember, so naming stays consistent with the Payer section.
            members.forEach { member ->
                SplittoFilterChip(
                    label = memberName(member.id),
                    onClick = {
                        draft = draft.copy(memberIds = draft.memberIds.toggle(member.id))
                    },
                    selected = member.id in draft.memberIds,
                )
            }
        }
        Spacer(Modifier.height(18.dp))

        // Payer: only members who have actually paid ([payingMemberIds]), multi-select.
        // Hidden entirely when no one has paid yet.
        if (payingMemberIds.isNotEmpty()) {
            SheetFieldLabel(stringResource(R.string.filter_payer).uppercase(), color = colors.txt)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Payer chips come only from payingMemberIds, so an id in initial.payerIds that is
                // not in this list stays in the draft but has no chip to clear it.
                payingMemberIds.forEach { memberId ->
                    SplittoFilterChip(
                        label = memberName(memberId),
                        onClick = {
                            draft = draft.copy(payerIds = draft.payerIds.toggle(memberId))
                        },
                        selected = memberId in draft.payerIds,
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
        }

        // Amount range: from/to fields side by side.
        SheetFieldLabel(stringResource(R.string.filter_amount).uppercase(), color = colors.txt)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SplittoFieldBox(Modifier.weight(1f)) {
                // Input is gated in onValueChange, so text failing isAmountInputValid is simply
                // not stored and the field keeps its previous value; the thousands separators come
                // only from the visual transformation and never enter the stored text.
                BasicTextField(
                    value = amountFromText.value,
                    onValueChange = { raw ->
                        if (isAmountInputValid(raw, currencyCode)) {
                            amountFromText.value = raw
                            // A null parse result stays null through ?.toLong(), which clears this
                            // bound in the draft instead of keeping a stale number.
                            draft = draft.copy(amountFromMinor = parseAmountToMinor(raw, currencyCode)?.toLong())
                        }
                    },
                    modifier = Modifier.weight(1f),
                    textStyle = SplittoType.txName.copy(color = colors.txt),
                    keyboardOptions = KeyboardOptions(keyboardType = amountKeyboardType(currencyCode)),
                    singleLine = true,
                    visualTransformation = amountThousandsTransformation(currencyCode),
                    cursorBrush = SolidColor(colors.green),
                    decorationBox = { inner ->
                        if (amountFromText.value.isEmpty()) {
                            // The placeholder is drawn only while the stored text is empty, and it
                            // comes before inner() so the cursor and any typed text render on top
                            // of it.
                            Text(stringResource(R.string.filter_amount_from), color = colors.txt3, style = SplittoType.txName)
                        }
                        inner()
                    },
                )
            }
            SplittoFieldBox(Modifier.weight(1f)) {
                BasicTextField(
                    value = amountToText.value,
                    onValueChange = { raw ->
                        if (isAmountInputValid(raw, currencyCode)) {
                            // The "to" bound follows the same gate-then-parse rule as the "from"
                            // bound; the two are not compared here, so a "to" below "from" is kept
                            // as typed.
                            amountToText.value = raw
                            draft = draft.copy(amountToMinor = parseAmountToMinor(raw, currencyCode)?.toLong())
                        }
                    },
                    modifier = Modifier.weight(1f),
                    textStyle = SplittoType.txName.copy(color = colors.txt),
                    keyboardOptions = KeyboardOptions(keyboardType = amountKeyboardType(currencyCode)),
                    singleLine = true,
                    visualTransformation = amountThousandsTransformation(currencyCode),
                    cursorBrush = SolidColor(colors.green),
                    decorationBox = { inner ->
                        if (amountToText.value.isEmpty()) {
                            Text(stringResource(R.string.filter_amount_to), color = colors.txt3, style = SplittoType.txName)
                        }
                        inner()
                    },
                )
            }
        }
        Spacer(Modifier.height(18.dp))

        // Date range: from/to fields side by side.
        SheetFieldLabel(stringResource(R.string.filter_date).uppercase(), color = colors.txt)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A picked date is written straight into the draft with no ordering check against the
            // other bound; withDatesNormalized runs only when Apply is pressed.
            FilterDateField(
                label = stringResource(R.string.filter_date_from),
                date = draft.dateFrom,
                onPick = { draft = draft.copy(dateFrom = it) },
                modifier = Modifier.weight(1f),
            )
            FilterDateField(
                label = stringResource(R.string.filter_date_to),
                date = draft.dateTo,
                onPick = { draft = draft.copy(dateTo = it) },
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(6.dp))
    }
}

/** A tappable date field (label + calendar icon + value) that opens a Material date picker. */
@Composable
private fun FilterDateField(
    label: String,
    date: LocalDate?,
    onPick: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = SplittoTheme.colors
    // Each FilterDateField owns its own open flag, so the from and to pickers open and close
    // independently.
    var pickerOpen by remember { mutableStateOf(false) }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        SheetFieldLabel(label)
        // clip is applied before clickable so the press ripple is confined to the field shape, and
        // background follows so the fill uses the same clipped bounds.
        Row(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(SplittoShapes.field)
                .clickable { pickerOpen = true }
                .background(c.cardHi)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.DateRange, null, Modifier.size(18.dp), tint = c.txt2)
            Spacer(Modifier.width(8.dp))
            // A null date shows a dash; otherwise the date is converted to UTC-midnight millis,
            // the same form the picker uses, before formatting.
            Text(
                text = date?.let { formatDateLabel(it.toUtcMillis()) } ?: "—",
                color = c.txt,
                fontWeight = FontWeight.SemiBold,
                style = SplittoType.meta,
            )
        }
    }

    if (pickerOpen) {
        // The picker state is created only while the dialog is shown, so each opening starts from
        // the field's current date instead of from a selection left over from an earlier cancelled
        // opening.
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = date?.toUtcMillis())
        // Confirming closes the dialog in every case, but calls onPick only when the picker has a
        // selection, so confirming with no selection leaves the date unchanged.
        DatePickerDialog(
            onDismissRequest = { pickerOpen = false },
            confirmButton = {
                TextButton(onClick = {
                    pickerState.selectedDateMillis?.let { onPick(it.toUtcLocalDate()) }
                    pickerOpen = false
                }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { pickerOpen = false }) { Text(stringResource(android.R.string.cancel)) }
            },
        ) {
            // Moving through the calendar inside the picker changes only pickerState; the field's
            // date changes only through the confirm button above.
            DatePicker(state = pickerState)
        }
    }
}
