/*
 * Shows the add-friend form inside the shared sheet and hands the typed name to the caller through
 * onCreate. Dismissing the sheet and pressing Cancel both call onCancel. The name is held only in
 * this composable's own state. Nothing here clears the name or closes the sheet after Create; that
 * is left to the caller.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Add-friend content built on [SplittoSheet]: a single name field with Cancel
 * and Create actions. Create is enabled only for a non-blank name.
 *
 * [showGroupPlaceholderHint] and [showContactPlaceholderHint] each add an
 * optional hint line below the field.
 */
@Composable
fun AddFriendSheetContent(
    onCreate: (name: String) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    showGroupPlaceholderHint: Boolean = false,
    showContactPlaceholderHint: Boolean = false,
) {
    // The theme colors are read once and reused for the field text, cursor, placeholder and hint
    // lines.
    val c = SplittoTheme.colors
    // The name is kept across recompositions by remember and starts empty each time this content
    // enters composition.
    var name by remember { mutableStateOf("") }

    // The Create button passes the name exactly as typed, without trimming. For example, "  Ana "
    // enables the button, since it is not blank, and reaches onCreate with its spaces. A name of
    // only spaces keeps the button disabled.
    SplittoSheet(
        onDismiss = onCancel,
        modifier = modifier,
        title = stringResource(R.string.friend_add_title),
        sheetState = sheetState,
        footer = {
            SplittoGhostButton(
                text = stringResource(R.string.common_cancel),
                onClick = onCancel,
                modifier = Modifier.weight(1f),
            )
            SplittoPrimaryButton(
                text = stringResource(R.string.common_create),
                onClick = { onCreate(name) },
                modifier = Modifier.weight(1f),
                enabled = name.isNotBlank(),
                leadingIcon = Icons.Filled.Add,
            )
        },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            SheetFieldLabel(
                text = stringResource(R.string.friend_name_label),
            )
            // The weight(1f) on the text field lets it fill the space left inside the box.
            SplittoFieldBox(
                content = {
                    BasicTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier.weight(1f),
                        textStyle = SplittoType.txName.copy(color = c.txt),
                        singleLine = true,
                        cursorBrush = SolidColor(c.green),
                        decorationBox = { inner ->
                            // Placeholder shown while the field is empty
                            if (name.isEmpty()) {
                                // The placeholder depends on isEmpty while the Create button
                                // depends on isNotBlank. A single typed space therefore hides the
                                // placeholder but leaves Create disabled. The placeholder is drawn
                                // before inner(), so the real text field is laid out after it.
                                Text(
                                    text = stringResource(R.string.friend_name_placeholder),
                                    color = c.txt3,
                                    style = SplittoType.txName,
                                )
                            }
                            inner()
                        },
                    )
                },
            )
            // The two hint flags are independent. If both are true, both hints appear in this
            // order, each preceded by 14dp of space.
            if (showGroupPlaceholderHint) {
                Spacer(Modifier.height(14.dp))
                Text(
                    text = stringResource(R.string.group_add_placeholder_hint),
                    color = c.txt2,
                    style = SplittoType.meta,
                )
            }
            if (showContactPlaceholderHint) {
                Spacer(Modifier.height(14.dp))
                Text(
                    text = stringResource(R.string.friend_add_placeholder_hint),
                    color = c.txt2,
                    style = SplittoType.meta,
                )
            }
            // Leaves a small gap below the last element, whether that is the field or a hint.
            Spacer(Modifier.height(4.dp))
        }
    }
}
