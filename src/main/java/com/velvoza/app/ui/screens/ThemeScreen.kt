/*
 * Lets the user pick a theme mode from three rows whose check marks follow
 * ThemeController.liveMode. Tapping a row calls ThemeController.preview, Cancel calls revert, and
 * Apply calls apply with the composition's coroutine scope. Each button then calls onBack.
 * ThemeController is the only shared state: every row and button reads or changes it directly, and
 * this screen keeps no selection of its own. The dispose hook calls revert every time the screen
 * leaves composition, so on the Cancel and Apply paths revert is called once more after the
 * button's own call.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.ThemeController
import com.velvoza.app.ui.theme.ThemePreference

import kotlinx.coroutines.CoroutineScope

/**
 * Theme picker.
 *
 * Three options — System / Light / Dark — with a check indicator on the active row. Tapping a
 * row previews the choice; Cancel reverts it, Apply hands it to [ThemeController.apply].
 * Any pending preview is reverted when the screen leaves composition.
 */
@Composable
fun ThemeScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This scope lives only as long as this composition and exists here only to be handed to
    // ThemeController.apply.
    val scope: CoroutineScope = rememberCoroutineScope()

    // Revert any pending preview when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { ThemeController.revert() }
    }

    // All three rows compare against this one value, so, with three distinct ThemePreference
    // constants, at most one row is marked selected; if liveMode matches none of them, no row
    // shows a check.
    val liveMode = ThemeController.liveMode

    // Window insets are zeroed on both the top bar and the content, so this screen adds no
    // system-bar padding of its own; the only bottom space comes from
    // SplittoDimens.bottomNavOverlayInset in the padding below.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SplittoTheme.colors.bg,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                    titleContentColor = SplittoTheme.colors.txt,
                ),
            )
        },
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .currencyPatternBackground(
                    topClear = 0f,
                    topFeather = 0.15f,
                    bottomFeather = 0.05f,
                )
                .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = SplittoDimens.bottomNavOverlayInset()),
        ) {
            // Clipping comes before background so the card colour is drawn inside the 20dp rounded
            // corners, and the rows' click ripples stay inside that shape too.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card),
            ) {
                // A row tap only calls preview; nothing is persisted until Apply.
                ThemeOptionRow(
                    icon = Icons.Filled.Smartphone,
                    label = stringResource(ThemePreference.SYSTEM.labelRes),
                    selected = liveMode == ThemePreference.SYSTEM,
                    onClick = { ThemeController.preview(ThemePreference.SYSTEM) },
                )
                // Dividers sit only between rows, so two dividers separate three rows and none
                // follows the last row.
                OptionDivider()
                ThemeOptionRow(
                    icon = Icons.Filled.LightMode,
                    label = stringResource(ThemePreference.LIGHT.labelRes),
                    selected = liveMode == ThemePreference.LIGHT,
                    onClick = { ThemeController.preview(ThemePreference.LIGHT) },
                )
                OptionDivider()
                ThemeOptionRow(
                    icon = Icons.Filled.DarkMode,
                    label = stringResource(ThemePreference.DARK.labelRes),
                    selected = liveMode == ThemePreference.DARK,
                    onClick = { ThemeController.preview(ThemePreference.DARK) },
                )
            }
            
            // The weighted spacer takes all leftover height in the full-size column, which pushes
            // the button row to the bottom of the screen above the nav inset.
            Spacer(Modifier.weight(1f))
            
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button gets weight 1f, so the two share the width equally after the 12dp
                // gap, and both are at least 52dp tall.
                OutlinedButton(
                    onClick = {
                        ThemeController.revert()
                        onBack()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 52.dp),
                    shape = MaterialTheme.shapes.large,
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = SplittoTheme.colors.cardHi,
                        contentColor = SplittoTheme.colors.txt,
                    ),
                ) {
                    // Cancel and Apply use the same text style, so the two buttons differ only in
                    // colour and action.
                    Text(
                        text = stringResource(com.velvoza.app.R.string.common_cancel),
                        style = SplittoType.bodyMedium,
                    )
                }
                // apply's write is not cancelled with this screen's scope, so onBack may close the
                // screen right after.
                Button(
                    onClick = {
                        ThemeController.apply(scope)
                        onBack()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 52.dp),
                    shape = MaterialTheme.shapes.large,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = SplittoTheme.colors.brandGreen,
                        contentColor = SplittoTheme.colors.onGreen,
                    ),
                ) {
                    Text(
                        text = stringResource(R.string.theme_apply),
                        style = SplittoType.bodyMedium,
                    )
                }
            }
        }
    }
}

/**
 * A single selectable line: icon tile, label and a selection indicator, with the whole row acting
 * as the tap target.
 */
@Composable
private fun ThemeOptionRow(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding is applied after clickable, so the 16dp by 14dp padded area is part of the tappable
    // surface and the ripple covers it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 40dp tile holds the 20dp icon centred, which keeps the labels of all rows
        // aligned whatever the icon's shape.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(SplittoTheme.colors.cardHi),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative, with a null content description, because the label text
            // beside it already names the option.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = SplittoTheme.colors.green,
            )
        }
        // This 14dp gap, together with the 16dp row padding and the 40dp tile, fixes where the
        // label starts, which OptionDivider relies on.
        Spacer(Modifier.width(14.dp))
        // The label takes weight 1f, so it fills the space between the tile and the indicator and
        // pushes the indicator to the end of the row.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = SplittoType.cardName,
            color = SplittoTheme.colors.txt,
            fontWeight = FontWeight.SemiBold,
        )
        // Only the selected row gets a content description, so accessibility services announce the
        // selection once instead of labelling every empty radio mark.
        Icon(
            imageVector = if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = if (selected) stringResource(R.string.common_selected_cd) else null,
            tint = if (selected) SplittoTheme.colors.green else SplittoTheme.colors.txt2,
        )
    }
}

/**
 * The 70dp start padding equals 16dp row padding plus the 40dp tile plus the 14dp spacer (16 + 40
 * + 14 = 70), so each divider begins exactly under the label text.
 */
@Composable
private fun OptionDivider() {
    // Width and padding are set before height and background, so only the 1dp strip to the right
    // of the 70dp inset is filled with the line colour at 25% alpha.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 70.dp)
            .height(1.dp)
            .background(SplittoTheme.colors.line.copy(alpha = 0.25f)),
    )
}
