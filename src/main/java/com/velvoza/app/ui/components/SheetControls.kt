/*
 * Compose building blocks for sheet forms: primary and ghost buttons, field labels, a fixed-height
 * field box, outlined text-field colours, selectable option rows and a participant allocation row
 * with an amount field. Each composable reads SplittoTheme.colors during composition, takes shapes
 * from SplittoShapes and text styles from SplittoType, so a palette change restyles them on
 * recomposition. The allocation row keeps its own text state holding the user's raw input. It
 * turns each accepted edit into a minor-unit amount through the currency helpers and reports it
 * via onAmountChange. An effect rewrites the text only when the caller's amount no longer matches
 * it. Its thumbnail loads through rememberCategoryCover and is drawn under a translucent scrim.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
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
import com.velvoza.app.ui.util.rememberCategoryCover

/*
 * Shared sheet controls. All styling resolves from the active palette, so they
 * stay correct in every preset theme.
 */

/**
 * Primary sheet CTA: a 52dp pill tinted with the active brand colour and the
 * palette's contrast content colour. [leadingIcon] defaults to the add glyph;
 * pass null for plain CTAs. Disabled buttons use the raised card surface and
 * muted text.
 */
@Composable
fun SplittoPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = Icons.Filled.Add,
) {
    // The single enabled flag drives background, icon tint, text colour and clickability together,
    // so a disabled button both looks muted and ignores taps.
    val colors = SplittoTheme.colors
    // Clipping comes before background and clickable, so the fill and the press ripple both stay
    // inside the button shape instead of the bounding rectangle.
    Box(
        modifier = modifier
            .heightIn(min = 52.dp)
            .clip(SplittoShapes.button)
            .background(if (enabled) colors.brandGreen else colors.cardHi)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null icon the Row holds only the text, and spacedBy adds no gap, so the label
            // stays centred.
            if (leadingIcon != null) {
                Icon(
                    imageVector = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    tint = if (enabled) colors.onGreen else colors.txt3,
                )
            }
            Text(
                text = text,
                color = if (enabled) colors.onGreen else colors.txt3,
                style = SplittoType.sheetButton,
            )
        }
    }
}

/**
 * Ghost sheet CTA (e.g. Cancel): a 52dp pill on the raised card surface with a
 * hairline border. [filled] does not change the rendering.
 */
@Composable
fun SplittoGhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    filled: Boolean = false,
) {
    val colors = SplittoTheme.colors
    // Unlike the primary button there is no enabled parameter: the clickable is always active, and
    // colours do not vary with any argument.
    Box(
        modifier = modifier
            .heightIn(min = 52.dp)
            .clip(SplittoShapes.button)
            .background(colors.cardHi, SplittoShapes.button)
            .border(1.dp, colors.line, SplittoShapes.button)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = colors.txt2,
            style = SplittoType.sheetButton,
        )
    }
}

/** Small field label used above sheet controls. */
@Composable
fun SheetFieldLabel(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = SplittoTheme.colors.txt3,
) {
    // The bottom padding is chained after the caller's modifier, so the 7dp gap sits inside
    // whatever size or padding the caller sets.
    Text(
        text = text,
        modifier = modifier.padding(bottom = 7.dp),
        color = color,
        style = SplittoType.fieldLabel,
    )
}

/** The 48dp field box — hosts fields, triggers and chips. */
@Composable
fun SplittoFieldBox(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val colors = SplittoTheme.colors
    // The height is fixed at 48dp rather than a minimum, so content never grows the box. The 14dp
    // padding comes after the border, which insets the content from the outline. Content runs in
    // RowScope, so callers can use weight on their children.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(SplittoShapes.field)
            .background(colors.field)
            .border(1.dp, colors.line, SplittoShapes.field)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}

/** OutlinedTextField colours resolved from the active palette. */
@Composable
fun brandTextFieldColors(): TextFieldColors {
    val colors = SplittoTheme.colors
    // Only these slots are overridden; every other colour keeps its OutlinedTextFieldDefaults
    // value. The container stays the field colour in every state, so only border, label and text
    // colours show focus or error.
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.txt,
        unfocusedTextColor = colors.txt,
        focusedContainerColor = colors.field,
        unfocusedContainerColor = colors.field,
        disabledContainerColor = colors.field,
        errorContainerColor = colors.field,
        cursorColor = colors.green,
        focusedBorderColor = colors.green,
        unfocusedBorderColor = colors.txt3,
        errorBorderColor = colors.coral,
        focusedLabelColor = colors.green,
        unfocusedLabelColor = colors.txt2,
        disabledTrailingIconColor = colors.txt2,
    )
}

/**
 * Selector row — a 50dp rounded option (raised card surface + hairline) that
 * turns green-tinted with a round check disc when selected.
 */
@Composable
fun SplittoSelectorOption(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
) {
    val colors = SplittoTheme.colors
    // The selected flag switches background, border colour and text colour at once. The 1.5dp
    // border is thicker than the 1dp hairline on the other controls.
    Box(
        modifier = modifier
            .height(50.dp)
            .clip(SplittoShapes.option)
            .background(if (selected) colors.greenSoft else colors.cardHi)
            .border(
                1.5.dp,
                if (selected) colors.green else colors.line,
                SplittoShapes.option,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The optional leading slot comes before the label and gets the same 8dp spacing as
            // the other children.
            leading?.invoke()
            Text(
                text = text,
                color = if (selected) colors.txt else colors.txt2,
                style = SplittoType.txName,
            )
            // The 16dp disc with a 9dp check appears only when selected, so a selected option's
            // content is wider and re-centres inside the box.
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(colors.green),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.size(9.dp),
                        tint = colors.onGreen,
                    )
                }
            }
        }
    }
}

/**
 * One participant's share row: the category cover thumbnail, the participant's
 * name, and a boxed amount field in [currencyCode] prefixed by its currency
 * symbol. The field text is re-synced when [amountMinor] changes from outside.
 */
@Composable
fun SplittoAllocationRow(
    coverRef: String,
    name: String,
    amountMinor: Long,
    onAmountChange: (Long) -> Unit,
    modifier: Modifier = Modifier,
    currencyCode: String = CurrencyController.current,
) {
    val colors = SplittoTheme.colors

    // Holds the raw text the user typed, not the formatted amount. Keystrokes update this state
    // directly, and it is re-synced by the effect below and reset when the currency changes.
    val state = remember(currencyCode) {
        // Keying remember on currencyCode discards the typed text when the currency changes and
        // rebuilds it from amountMinor in the new currency's editing format.
        mutableStateOf(formatAmountForEditing(amountMinor, currencyCode))
    }

    // Runs on first composition and whenever amountMinor or currencyCode changes. If the caller
    // echoes back the value this row just reported, the parse matches and the user's own text,
    // partial input included, stays untouched. If the caller sets a different amount, for example
    // 500 while the field reads a value that parses to 300, the text is replaced by the formatted
    // 500.
    LaunchedEffect(amountMinor, currencyCode) {
        // A null parse, such as an empty field, counts as 0, so an amountMinor of 0 leaves a
        // cleared field empty rather than refilling it.
        val parsed = parseAmountToMinor(state.value, currencyCode)?.toLong() ?: 0L
        if (parsed != amountMinor) {
            state.value = formatAmountForEditing(amountMinor, currencyCode)
        }
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(SplittoShapes.option)
            .background(colors.field)
            .border(1.dp, colors.line, SplittoShapes.option)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail has a fixed 38dp size, so it keeps its width while the name takes the
        // flexible space.
        AllocCoverThumb(coverRef)

        // weight(1f) gives the name all width left after the thumbnail, symbol and 74dp field.
        // Long names are cut to one line with an ellipsis instead of pushing the amount off the
        // row.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = colors.txt,
            style = SplittoType.txName,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        Text(
            text = currencySymbol(currencyCode),
            color = colors.txt2,
            style = SplittoType.txName,
        )
        Box(
            modifier = Modifier.width(74.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The placeholder is the formatted zero in a muted colour. It is drawn only while the
            // text is empty, stacked at the same top-start position under the field.
            if (state.value.isEmpty()) {
                Text(
                    text = formatAmountForEditing(0, currencyCode),
                    color = colors.txt3,
                    style = SplittoType.cardAmount,
                )
            }
            // Input that fails isAmountInputValid is dropped and the field keeps its previous
            // text. The thousands transformation only changes what is displayed, so the state
            // holds the text without separators.
            BasicTextField(
                value = state.value,
                onValueChange = { new ->
                    if (isAmountInputValid(new, currencyCode)) {
                        state.value = new

                        val parsedMinor = parseAmountToMinor(new, currencyCode)
                        // Each accepted keystroke is reported immediately; text that does not
                        // parse to an amount is reported as 0.
                        onAmountChange(parsedMinor?.toLong() ?: 0L)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = SplittoType.cardAmount.copy(color = colors.txt),
                keyboardOptions = KeyboardOptions(
                    keyboardType = amountKeyboardType(currencyCode),
                ),
                singleLine = true,
                visualTransformation = amountThousandsTransformation(currencyCode),
                cursorBrush = SolidColor(colors.green),
            )
        }
    }
}

/**
 * The 38dp square allocation thumbnail: the category cover, when available,
 * cropped to fill, under a light dark scrim.
 */
@Composable
private fun AllocCoverThumb(coverRef: String) {
    // Until a bitmap is available, the box shows only the raised card background under the scrim.
    val bitmap = rememberCategoryCover(coverRef)
    Box(
        modifier = Modifier
            .size(38.dp)
            .clip(SplittoShapes.avatarList)
            .background(SplittoTheme.colors.cardHi),
        contentAlignment = Alignment.TopStart,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The scrim is drawn after the image so it covers it at 18% opacity. It is also drawn when
        // there is no bitmap, which slightly darkens the empty background.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Color(0xFF060808).copy(alpha = 0.18f)),
        )
    }
}
