package com.velvoza.app.ui.components

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Plain text field with a placeholder while empty; the keyboard's [imeAction] key calls
 * [onImeAction]. With [floatingBox] the field draws its own [SplittoFieldBox], otherwise the
 * caller hosts it.
 */
@Composable
fun FreeTextInput(
    value: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean,
    floatingBox: Boolean,
    placeholder: String,
    imeAction: ImeAction,
    onImeAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SplittoTheme.colors
    val field = @Composable {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = singleLine,
            textStyle = SplittoType.txName.copy(color = colors.txt),
            cursorBrush = SolidColor(colors.green),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = imeAction),
            keyboardActions = KeyboardActions(onAny = { onImeAction() }),
            modifier = modifier,
            decorationBox = { inner ->
                if (value.isEmpty()) {
                    Text(text = placeholder, color = colors.txt3, style = SplittoType.txName)
                }
                inner()
            },
        )
    }
    if (floatingBox) SplittoFieldBox { field() } else field()
}
