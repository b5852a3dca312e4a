/*
 * Shows a bottom sheet that collects a total amount, a payer and an optional note, and passes them
 * to onConvert to turn a shopping list into an expense. The amount is kept as raw text, screened
 * on every edit and parsed into minor units on each recomposition. That parsed value and the
 * selected payer together decide whether the confirm button is enabled. The payer list hides
 * removed members and puts the current user first, and that ordering also sets the default
 * selection. Nothing is stored here; the caller acts only through onConvert or onDismiss.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.isRemoved
import com.velvoza.app.data.resolveName
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.amountKeyboardType
import com.velvoza.app.ui.util.amountThousandsTransformation
import com.velvoza.app.ui.util.currencySymbol
import com.velvoza.app.ui.util.formatAmountForEditing
import com.velvoza.app.ui.util.isAmountInputValid
import com.velvoza.app.ui.util.parseAmountToMinor

/**
 * Sheet that converts a shopping list into an expense: enter the total amount,
 * pick who paid and optionally add a note, then confirm via [onConvert].
 */
@Composable
fun ShoppingListConvertSheet(
    members: List<GroupMember>,
    myFriends: List<Friend>,
    /** Member count of the source list, shown in the summary line. */
    listMemberCount: Int,
    currencyCode: String = CurrencyController.current,
    onConvert: (totalAmountMinor: Long, paidByGroupMemberId: String, note: String?) -> Unit,
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val colors = SplittoTheme.colors

    // Removed members are hidden; the signed-in user is listed first.
    val orderedMembers = remember(members) {
        // sortedWith is stable and true sorts above false when descending, so only the current
        // user moves up and the rest keep their input order, e.g. [A, Me, B] becomes [Me, A, B].
        members.filterNot(GroupMember::isRemoved)
            .sortedWith(compareByDescending<GroupMember> { it.isCurrentUser })
    }

    var amount by remember { mutableStateOf("") }
    // The state is keyed on orderedMembers, so a changed member list resets the choice to the
    // default: the current user, otherwise the first visible member, otherwise null for an empty
    // list, which keeps canConvert false.
    var paidById by remember(orderedMembers) {
        mutableStateOf<String?>(orderedMembers.firstOrNull { it.isCurrentUser }?.id ?: orderedMembers.firstOrNull()?.id)
    }
    var note by remember { mutableStateOf("") }
    // The value is parsed again on every recomposition from the raw text; a null result, or any
    // value of zero or less, leaves the confirm button disabled.
    val amountMinor = parseAmountToMinor(amount, currencyCode)?.toLong()
    val canConvert = amountMinor != null && amountMinor > 0 && paidById != null

    val amountFocus = remember { FocusRequester() }
    // Keyed on Unit, this runs once when the sheet enters composition; runCatching absorbs the
    // exception requestFocus throws if the requester is not yet attached to the field.
    LaunchedEffect(Unit) {
        runCatching { amountFocus.requestFocus() }
    }

    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.shopping_list_convert_title),
        sheetState = sheetState,
        footer = {
            SplittoGhostButton(
                text = stringResource(R.string.common_cancel),
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
            )
            SplittoPrimaryButton(
                text = stringResource(R.string.shopping_list_convert_cta),
                enabled = canConvert,
                onClick = {
                    val paidBy = paidById
                    if (amountMinor != null && amountMinor > 0 && paidBy != null) {
                        // The note is trimmed, and blank input is sent as null, so "  " arrives as
                        // null and " milk " arrives as "milk".
                        onConvert(amountMinor, paidBy, note.trim().takeIf { it.isNotEmpty() })
                    }
                },
                modifier = Modifier.weight(1f),
            )
        },
    ) {
        SheetFieldLabel(stringResource(R.string.expense_amount_total_field))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = currencySymbol(currencyCode),
                color = colors.green,
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.width(10.dp))
            Box(modifier = Modifier.weight(1f)) {
                // The formatted zero is drawn as a placeholder behind the empty field at the same
                // size and weight, so it sits where typed digits will appear.
                if (amount.isEmpty()) {
                    Text(
                        text = formatAmountForEditing(0, currencyCode),
                        color = colors.txt2,
                        fontSize = 34.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
                // The field only displays amount; every edit goes through onValueChange below.
                BasicTextField(
                    value = amount,
                    onValueChange = { if (isAmountInputValid(it, currencyCode)) amount = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(amountFocus),
                    singleLine = true,
                    textStyle = TextStyle(
                        color = colors.txt,
                        fontSize = 34.sp,
                        fontWeight = FontWeight.ExtraBold,
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = amountKeyboardType(currencyCode)),
                    visualTransformation = amountThousandsTransformation(currencyCode),
                    cursorBrush = SolidColor(colors.green),
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                text = currencyCode,
                color = colors.txt3,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(8.dp))
        // A thin 1.5 dp rule drawn under the amount row, acting as the field's underline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.5.dp)
                .background(colors.line),
        )

        Spacer(Modifier.height(20.dp))
        SheetFieldLabel(stringResource(R.string.expense_who_paid))
        Column(modifier = Modifier.fillMaxWidth()) {
            // Each row is built from orderedMembers, so the current user appears first and removed
            // members never appear.
            for (member in orderedMembers) {
                // The same resolved name feeds both the avatar initial and the label.
                val name = member.resolveName(myFriends)
                // Tapping anywhere on the row selects the member, just as the radio button does,
                // so the hit area covers the full width.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .clickable { paidById = member.id }
                        .padding(horizontal = 4.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    InitialAvatar(name = name, size = 36.dp)
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = name,
                        color = colors.txt,
                        style = SplittoType.cardName,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        modifier = Modifier.weight(1f),
                    )
                    // Selection is a single id comparison, so exactly one row is checked whenever
                    // paidById matches a listed member.
                    RadioButton(
                        selected = paidById == member.id,
                        onClick = { paidById = member.id },
                    )
                }
            }
        }

        Spacer(Modifier.height(18.dp))
        SheetFieldLabel(stringResource(R.string.expense_note_field))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clip(SplittoShapes.field)
                .background(colors.field)
                .border(1.dp, colors.line, SplittoShapes.field)
                .padding(horizontal = 14.dp, vertical = 12.dp),
        ) {
            // The optional hint shows only while the note is empty and disappears on the first
            // typed character.
            if (note.isEmpty()) {
                Text(
                    text = stringResource(R.string.expense_optional),
                    color = colors.txt3,
                    style = SplittoType.txName,
                )
            }
            // maxLines limits only how many lines are visible at once; the length of the note
            // itself is not limited.
            BasicTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 3,
                singleLine = false,
                textStyle = SplittoType.txName.copy(color = colors.txt),
                cursorBrush = SolidColor(colors.green),
            )
        }

        Spacer(Modifier.height(16.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(13.dp))
                .background(colors.amber.copy(alpha = 0.10f))
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            // listMemberCount is passed twice: first to pick the plural form, then as the value
            // filled into the text.
            Text(
                text = pluralStringResource(
                    R.plurals.shopping_list_convert_summary,
                    listMemberCount,
                    listMemberCount,
                ),
                color = colors.txt2,
                style = SplittoType.meta,
            )
        }
    }
}
