package com.velvoza.app.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlinx.coroutines.launch

/**
 * Bottom sheet that lets the current user join an existing group by its
 * shareable code: a single code field plus actions.
 *
 * Sanitization rules:
 *  - Uppercase.
 *  - Strip whitespace and anything outside `[A-Z0-9]`.
 *  - Cap at [JOIN_CODE_LENGTH] chars (6).
 *
 * Primary button is disabled until the sanitized code is exactly 6 chars.
 * On submit we first check online status; if offline, we show an inline
 * error and keep the sheet open. On success we pull the Supabase snapshot
 * back into Room and invoke onJoined with the joined group id.
 */
@Composable
fun JoinByCodeSheetContent(
    onJoined: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    val colors = SplittoTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var code by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Submit handler for the primary button. Defined before `SplittoSheet`
    // so it can be passed as the action-bar button's click lambda.
    val submit: () -> Unit = submit@{
        // The button is already disabled while loading, but this guard also keeps any other caller
        // of the lambda from starting a second join request.
        if (loading) return@submit
        // Checked before `loading` is set, so an offline tap leaves the sheet editable and just
        // shows the inline error.
        if (!SyncOrchestrator.isOnline.value) {
            error = context.getString(R.string.group_join_requires_connection)
            return@submit
        }
        loading = true
        error = null
        scope.launch {
            try {
                val joinedId = SupabaseGroupRepository.joinGroupByCode(code)
                // A null id means no group matched the code. Reset `loading` so the user can edit
                // and retry.
                if (joinedId == null) {
                    error = context.getString(R.string.group_join_invalid)
                    loading = false
                    return@launch
                }
                // Reconcile the local Room snapshot with Supabase; a failure
                // here does not block the join.
                runCatching { SupabaseGroupRepository.refreshAllGroupsIntoRoom() }
                // `loading` is never reset on success, so the field and button stay locked until
                // the caller closes the sheet.
                onJoined(joinedId)
            } catch (t: Throwable) {
                // Any failure reopens the form. The exception's message decides which localized
                // text is shown.
                error = mapJoinError(context, t)
                loading = false
            }
        }
    }

    SplittoSheet(
        onDismiss = onClose,
        modifier = modifier,
        title = stringResource(R.string.group_join_title),
        sheetState = sheetState,
        footer = {
            SplittoGhostButton(
                text = stringResource(R.string.common_cancel),
                onClick = onClose,
                modifier = Modifier.weight(1f),
            )
            SplittoPrimaryButton(
                text = if (loading) stringResource(R.string.group_join_loading)
                        else stringResource(R.string.group_join_action),
                onClick = submit,
                modifier = Modifier.weight(1f),
                enabled = code.length == JOIN_CODE_LENGTH && !loading,
            )
        },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.group_join_hint),
                style = SplittoType.meta,
                color = colors.txt2,
            )
            Spacer(Modifier.height(14.dp))

            SheetFieldLabel(stringResource(R.string.group_join_code_label))
            SplittoFieldBox {
                // Every edit is sanitized and clears the previous error. Because the field is
                // disabled while loading, `code` can't change mid-request.
                BasicTextField(
                    value = code,
                    onValueChange = { raw ->
                        code = sanitizeJoinCode(raw)
                        error = null
                    },
                    enabled = !loading,
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    textStyle = SplittoType.txName.copy(
                        color = colors.txt,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 4.sp,
                    ),
                    cursorBrush = SolidColor(colors.green),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Ascii,
                        capitalization = KeyboardCapitalization.Characters,
                        autoCorrectEnabled = false,
                    ),
                    decorationBox = { inner ->
                        if (code.isEmpty()) {
                            // Shown only while the field is empty. It reuses the field's monospace
                            // font and spacing.
                            Text(
                                text = stringResource(R.string.group_join_code_placeholder),
                                style = SplittoType.txName.copy(
                                    fontFamily = FontFamily.Monospace,
                                    letterSpacing = 4.sp,
                                ),
                                color = colors.txt3,
                            )
                        }
                        inner()
                    },
                )
            }

            // `error` is a delegated var, so it can't be smart-cast. The `!!` below relies on this
            // null check.
            if (error != null) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = error!!,
                    style = SplittoType.meta,
                    color = colors.coral,
                )
            }
            Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Used both for the sanitizer cap and for enabling the primary button.
 */
private const val JOIN_CODE_LENGTH = 6

/**
 * Strip non-code characters and cap length so the field can never contain
 * more than [JOIN_CODE_LENGTH] chars. Uppercases for display.
 */
private fun sanitizeJoinCode(input: String): String {
    // Uppercasing first lets lowercase letters pass the ASCII filter. For example, "ab-12 cd9"
    // becomes "AB12CD9", then "AB12CD" after the cap. Accented or other non-ASCII letters are
    // dropped.
    val upper = input.uppercase()
    val cleaned = buildString {
        for (c in upper) {
            if (c in 'A'..'Z' || c in '0'..'9') append(c)
        }
    }
    // Shorter input is returned as is, so an empty paste yields "".
    return cleaned.take(JOIN_CODE_LENGTH)
}

/**
 * Translate join exceptions into localized strings by matching the
 * "already a member" and "too many attempts" messages.
 * Anything else falls through to a generic error message.
 */
private fun mapJoinError(context: Context, t: Throwable): String {
    // A null message becomes "", which falls through to the generic error.
    val msg = t.message.orEmpty()
    return when {
        // Matching depends on the exact wording of the thrown message, and the first matching
        // branch wins.
        msg.contains("gi\u00e0 membro", ignoreCase = true) ->
            context.getString(R.string.group_join_already_member)
        msg.contains("Troppi tentativi", ignoreCase = true) ->
            context.getString(R.string.group_join_rate_limited)
        else ->
            context.getString(R.string.group_join_generic_error)
    }
}
