package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.FriendTransaction
import com.velvoza.app.data.openMinor
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CategoryAutoDetect
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.amountKeyboardType
import com.velvoza.app.ui.util.amountThousandsTransformation
import com.velvoza.app.ui.util.formatAmountForEditing
import com.velvoza.app.ui.util.formatDateLabel
import com.velvoza.app.ui.util.isAmountInputValid
import com.velvoza.app.ui.util.money
import com.velvoza.app.ui.util.parseAmountToMinor
import kotlin.math.abs
import kotlin.math.sign

/**
 * The wizard that adds a one-to-one expense or loan with a contact, or edits [initial], step by
 * step: who owes whom (who lent, for a loan), a description, the amount, then who paid a split
 * expense, the date and a note. The contact's side is what moves: all of it when one owes the
 * other, half of it when split. Split type "loan" marks a loan, "full" an expense owed in full and
 * "equal" a split one. A zero amount goes no further than its step.
 */
@Composable
fun FriendExpenseSheet(friendId: String, friendName: String, initial: FriendTransaction?, onDismiss: () -> Unit) {
    val c = SplittoTheme.colors
    val currency = CurrencyController.current
    var step by remember { mutableStateOf(ExpenseWizardStep.DIRECTION) }
    var loan by remember { mutableStateOf(initial?.splitType == "loan") }
    // 1: the contact owes me, -1: I owe the contact, 0: split in half.
    var direction by remember { mutableStateOf(initial?.let { if (it.splitType == "equal") 0 else it.amountMinor.sign } ?: 1) }
    var paidByMe by remember { mutableStateOf(initial?.let { it.paidByOwner ?: (it.amountMinor >= 0) } ?: true) }
    var description by remember { mutableStateOf(initial?.description.orEmpty()) }
    var amountText by remember {
        mutableStateOf(initial?.let { formatAmountForEditing(it.totalAmountMinor ?: abs(it.amountMinor).toLong(), currency) }.orEmpty())
    }
    var dateMillis by remember { mutableStateOf(initial?.dateMillis ?: System.currentTimeMillis()) }
    var note by remember { mutableStateOf(initial?.note.orEmpty()) }
    var picking by remember { mutableStateOf(false) }
    val total = parseAmountToMinor(amountText, currency) ?: 0
    val options = if (loan) listOf(1 to R.string.loan_you_lent, -1 to R.string.loan_they_lent)
        else listOf(1 to R.string.expense_dir_owes_you, -1 to R.string.expense_dir_you_owe, 0 to R.string.expense_dir_shared)
    val last = step == ExpenseWizardStep.PAYMENT

    fun save() {
        val paid = if (direction == 0) paidByMe else direction > 0
        val moved = if (direction == 0) total / 2 else total
        val split = if (loan) "loan" else if (direction == 0) "equal" else "full"
        val category = CategoryAutoDetect.detectCategory(description) ?: initial?.category
        if (initial == null) {
            SupabaseFriendRepository.addTransaction(
                friendId, if (paid) moved else -moved, description, category, note, total.toLong(), split, paid, dateMillis,
            )
        } else {
            SupabaseFriendRepository.updateTransaction(
                friendId, initial.id, if (paid) moved else -moved, description, category, note, total.toLong(), split, paid, dateMillis,
            )
        }
        onDismiss()
    }

    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(if (initial != null) R.string.expense_edit_cd else if (loan) R.string.loan_new_title else R.string.friend_new_expense_cd),
        subtitle = { Text(stringResource(R.string.expense_with_prefix) + friendName, style = SplittoType.meta, color = c.txt2) },
        footer = {
            SplittoGhostButton(
                stringResource(if (step.ordinal == 0) R.string.common_cancel else R.string.common_back),
                { if (step.ordinal == 0) onDismiss() else step = ExpenseWizardStep.entries[step.ordinal - 1] },
                Modifier.weight(1f),
            )
            SplittoPrimaryButton(
                stringResource(if (!last) R.string.common_next else if (loan) R.string.loan_save_action else R.string.expense_save_action),
                { if (last) save() else step = ExpenseWizardStep.entries[step.ordinal + 1] },
                Modifier.weight(1f),
                enabled = step < ExpenseWizardStep.AMOUNT || total > 0,
                leadingIcon = null,
            )
        },
    ) {
        if (step != ExpenseWizardStep.DIRECTION) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(options.first { it.first == direction }.second), style = SplittoType.txName, color = c.txt, modifier = Modifier.weight(1f))
                TextButton(onClick = { step = ExpenseWizardStep.DIRECTION }) { Text(stringResource(R.string.expense_dir_change), color = c.green) }
            }
            Spacer(Modifier.height(8.dp))
        }
        when (step) {
            ExpenseWizardStep.DIRECTION -> {
                if (initial == null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SplittoFilterChip(stringResource(R.string.friend_new_expense_cd), !loan, { loan = false; direction = 1 })
                        SplittoFilterChip(stringResource(R.string.loan_new_title), loan, { loan = true; direction = 1 })
                    }
                    Spacer(Modifier.height(14.dp))
                }
                SheetFieldLabel(stringResource(if (loan) R.string.loan_dir_title else R.string.expense_dir_title))
                options.forEach { (dir, label) ->
                    SplittoSelectorOption(
                        stringResource(label), dir == direction,
                        { direction = dir; step = ExpenseWizardStep.DESCRIPTION },
                        Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    )
                }
            }
            ExpenseWizardStep.DESCRIPTION -> {
                SheetFieldLabel(stringResource(R.string.expense_step_description))
                FreeTextInput(
                    description, { description = it }, singleLine = true, floatingBox = true,
                    placeholder = stringResource(R.string.expense_description_placeholder), imeAction = ImeAction.Next,
                    onImeAction = { step = ExpenseWizardStep.AMOUNT },
                )
            }
            ExpenseWizardStep.AMOUNT -> {
                SheetFieldLabel(stringResource(R.string.expense_step_amount))
                AmountField(amountText, { amountText = it }, currency)
                if (direction == 0) {
                    Text(
                        "${stringResource(R.string.expense_your_share)}: ${money(total - total / 2, currency)}",
                        style = SplittoType.meta, color = c.txt2, modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
            ExpenseWizardStep.PAYMENT -> {
                if (direction == 0) {
                    SheetFieldLabel(stringResource(R.string.expense_who_paid))
                    listOf(true to stringResource(R.string.common_you), false to friendName).forEach { (me, name) ->
                        SplittoSelectorOption(name, paidByMe == me, { paidByMe = me }, Modifier.fillMaxWidth().padding(bottom = 8.dp))
                    }
                    Spacer(Modifier.height(6.dp))
                }
                SheetFieldLabel(stringResource(R.string.expense_date_label))
                Row(
                    Modifier.clip(SplittoShapes.field).clickable { picking = true }.background(c.cardHi)
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.DateRange, stringResource(R.string.expense_change_date_cd), Modifier.size(18.dp), tint = c.txt2)
                    Spacer(Modifier.width(8.dp))
                    Text(formatDateLabel(dateMillis), style = SplittoType.meta, color = c.txt)
                }
                Spacer(Modifier.height(14.dp))
                SheetFieldLabel(stringResource(R.string.expense_note_field))
                FreeTextInput(
                    note, { note = it }, singleLine = true, floatingBox = true,
                    placeholder = stringResource(R.string.expense_optional), imeAction = ImeAction.Done, onImeAction = {},
                )
            }
        }
    }
    if (picking) LocalDayPickerDialog(dateMillis, { dateMillis = it }) { picking = false }
}

/**
 * Settles [tx] with the contact: in full, or in part with the amount typed, up to what is still
 * open. It reads as received when the contact owes me and as paid when I owe them.
 */
@Composable
fun FriendSettleSheet(friendId: String, tx: FriendTransaction, onDismiss: () -> Unit) {
    val c = SplittoTheme.colors
    val currency = CurrencyController.current
    val open = tx.openMinor
    val received = tx.amountMinor > 0
    var text by remember { mutableStateOf(formatAmountForEditing(open, currency)) }
    val amount = parseAmountToMinor(text, currency) ?: 0
    val full = amount == open
    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(
            if (received) (if (full) R.string.settle_confirm_received_full else R.string.settle_confirm_received_partial)
            else (if (full) R.string.settle_confirm_paid_full else R.string.settle_confirm_paid_partial),
        ),
        footer = {
            SplittoGhostButton(stringResource(R.string.common_cancel), onDismiss, Modifier.weight(1f))
            SplittoPrimaryButton(
                stringResource(R.string.settle_pareggia),
                {
                    if (full) SupabaseFriendRepository.settleTransaction(friendId, tx.id)
                    else SupabaseFriendRepository.settlePartial(friendId, tx.id, amount.toLong())
                    onDismiss()
                },
                Modifier.weight(1f),
                enabled = amount in 1..open,
                leadingIcon = null,
            )
        },
    ) {
        SheetFieldLabel(stringResource(if (received) R.string.settle_amount_received_label else R.string.settle_amount_paid_label))
        AmountField(text, { text = it }, currency)
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            SplittoFilterChip(stringResource(R.string.settle_full_amount), full, { text = formatAmountForEditing(open, currency) })
            Spacer(Modifier.weight(1f))
            Text(stringResource(R.string.settle_max, money(open, currency)), style = SplittoType.meta, color = c.txt3)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            if (amount >= open) stringResource(R.string.settle_will_close) else stringResource(R.string.settle_remaining_open, money(open - amount, currency)),
            style = SplittoType.txName, color = c.txt,
        )
        Text(stringResource(R.string.settle_partial_hint), style = SplittoType.meta, color = c.txt3)
    }
}

/** The amount box of the one-to-one sheets, in [currency]. */
@Composable
private fun AmountField(value: String, onValueChange: (String) -> Unit, currency: String) {
    val c = SplittoTheme.colors
    SplittoFieldBox {
        BasicTextField(
            value = value,
            onValueChange = { if (isAmountInputValid(it, currency)) onValueChange(it) },
            singleLine = true,
            textStyle = SplittoType.txName.copy(color = c.txt),
            keyboardOptions = KeyboardOptions(keyboardType = amountKeyboardType(currency)),
            visualTransformation = amountThousandsTransformation(currency),
            cursorBrush = SolidColor(c.green),
            modifier = Modifier.weight(1f),
            decorationBox = { inner ->
                if (value.isEmpty()) Text(stringResource(R.string.expense_amount_hint), style = SplittoType.txName, color = c.txt3)
                inner()
            },
        )
        Text(currency, style = SplittoType.meta, color = c.txt2)
    }
}
