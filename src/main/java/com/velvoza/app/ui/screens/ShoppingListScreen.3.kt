package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * One shopping item as a full-width row: a checkbox, a label that wraps
 * across as many lines as it needs and grows the row, and a trailing chip
 * telling you who added it — "You" for your own, the author's name
 * otherwise — each member with its own hue.
 */
@Composable
private fun ShoppingItemRow(
    item: ShoppingListItem,
    author: String,
    isSelf: Boolean,
    /** Author key used to pick the chip hue. */
    authorMemberId: String?,
    /** Whether the checkbox is enabled. */
    checkEnabled: Boolean,
    /** Null disables tapping the row. */
    onTap: (() -> Unit)?
) {
    val colors = SplittoTheme.colors
    // Dark mode is inferred from the background colour rather than the system setting; a luminance
    // below 0.5 counts as dark.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f

    // --- Label colour, in three tiers (checked wins over theme) -------------
    //
    // Checked items use the secondary text colour. Unchecked items on a light
    // background blend the primary text toward the card surface; on a dark
    // background they keep the primary text colour.
    val labelColor = when {
        // Checked is tested first, so it takes precedence over both theme branches.
        item.checked -> colors.txt2
        // Blends 28% of the way from the text colour toward the card colour, so unchecked labels
        // on light themes read slightly softer than full primary text.
        !isDarkTheme -> androidx.compose.ui.graphics.lerp(colors.txt, colors.card, 0.28f)
        else -> colors.txt
    }

    // --- Colour-coded trailing chip -----------------------------------------
    val tone = memberChipTone(isSelf, authorMemberId)

    // --- Row surface ---------------------------------------------------------
    val rowShape = SplittoShapes.cardSmall
    // Order matters. clickable comes after clip, so the ripple keeps the rounded corners. It comes
    // before padding, so the padding area is tappable too. heightIn comes before padding, so the
    // 54dp minimum includes the padding.
    val rowModifier = Modifier
        .fillMaxWidth()
        // Clip BEFORE the background so the fill follows the rounded corners.
        .clip(rowShape)
        .background(colors.cardElevated)
        .border(width = 1.dp, color = colors.line, shape = rowShape)
        .clickable(
            enabled = onTap != null,
            onClick = { onTap?.invoke() }
        )
        // Minimum height only, so a long label can still wrap across as many
        // lines as it needs and the row grows to fit.
        .heightIn(min = 54.dp)
        .padding(start = 12.dp, top = 6.dp, end = 10.dp, bottom = 6.dp)

    // Centring vertically keeps the checkbox and chip in the middle of the row as a wrapped label
    // makes it taller.
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = item.checked,
            // Visual-only: the enclosing row handles taps (see rowModifier's
            // clickable).
            onCheckedChange = null,
            enabled = checkEnabled,
            colors = CheckboxDefaults.colors(
                checkedColor = colors.green,
                uncheckedColor = colors.txt2,
                disabledCheckedColor = colors.green.copy(alpha = 0.55f),
                disabledUncheckedColor = colors.txt3
            )
        )
        Spacer(Modifier.width(4.dp))
        // The label owns the remaining width: it wraps to as many lines as it
        // needs (driving the row's height) and never collides with the chip,
        // which is held out of its weight.
        Text(
            text = item.text,
            style = SplittoType.txName,
            color = labelColor,
            textDecoration = if (item.checked) TextDecoration.LineThrough else null,
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp)
        )
        // Single-line pill with a hard-ellipsis width cap.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(tone.bg)
                .padding(horizontal = 9.dp, vertical = 3.dp)
        ) {
            val chipLabel = if (isSelf) stringResource(R.string.shopping_list_you) else author
            // Long author names are cut to one ellipsized line no wider than 110dp, leaving the
            // label its width.
            Text(
                text = chipLabel,
                style = SplittoType.chipSmall,
                color = tone.fg,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 110.dp)
            )
        }
    }
}

/** Background and foreground colours of a member chip. */
private data class ChipTone(val bg: androidx.compose.ui.graphics.Color, val fg: androidx.compose.ui.graphics.Color)

/**
 * Colour resolver for a trailing member chip: `isSelf` → the green family,
 * otherwise a FIXED ordered palette keyed off the member id's hash so the
 * same member always gets the same hue.
 */
@Composable
private fun memberChipTone(isSelf: Boolean, memberId: String?): ChipTone {
    val colors = SplittoTheme.colors
    /**
     * Self is resolved before the palette, so your own chip is always green whatever memberId
     * holds.
     */
    if (isSelf) return ChipTone(bg = colors.greenSoft, fg = colors.green)
    // Stable per-member hue, deterministic on the member key.
    val palette = listOf(
        ChipTone(bg = colors.blueSoft, fg = colors.blue),
        ChipTone(bg = colors.purpleSoft, fg = colors.purple),
        ChipTone(bg = colors.amberSoft, fg = colors.amber),
        ChipTone(bg = colors.tealSoft, fg = colors.teal),
        ChipTone(bg = colors.coralSoft, fg = colors.coral)
    )
    /**
     * Every item without a member id shares one fixed slot, so all such chips show the same tone.
     */
    val key = memberId ?: ""
    /**
     * Kotlin's % keeps the sign of the hash, which can be negative, so the sum is taken modulo
     * again to land in 0 until palette.size. For example, a hash of -7 with five tones gives -7 %
     * 5 = -2, then (-2 + 5) % 5 = 3.
     */
    val index = ((key.hashCode() % palette.size) + palette.size) % palette.size
    return palette[index]
}
