/*
 * Renders a screen that lists every date-format choice inside one rounded card, with each row
 * showing how dates look in that format and a mark on the active choice. The active choice is read
 * from DateFormatController.current, and each row compares it with its own option to decide
 * whether it shows as selected. A tap sends the row's option back through
 * DateFormatController.apply, together with a coroutine scope that the screen remembers. Thin
 * inset dividers separate the rows.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.DateFormatController
import com.velvoza.app.ui.util.DateFormatOption
import com.velvoza.app.ui.util.dateFormatExample

/**
 * Date-format picker.
 *
 * One row per [DateFormatOption] with a radio mark on the selected one.
 * Tapping a row applies that option through [DateFormatController].
 */
@Composable
fun DateFormatScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A row shows as selected only when its option equals this value, so at most one row carries
    // the check mark.
    val selected = DateFormatController.current
    // The scope survives recomposition and is cancelled when the screen leaves composition, so any
    // work launched in it by apply is tied to this screen's lifetime.
    val scope = rememberCoroutineScope()
    // Both the top bar and the content use zero window insets, so the Scaffold's innerPadding only
    // reserves room for the bar itself and adds no system-bar padding.
    Scaffold(
        modifier = modifier,
        topBar = {
            @OptIn(ExperimentalMaterial3Api::class)
            TopAppBar(
                title = { Text(stringResource(R.string.date_format_title)) },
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
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .currencyPatternBackground(topClear = 0f, topFeather = 0.15f, bottomFeather = 0.05f)
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            // The clip comes before the background, so the card fill and any row ripples stay
            // inside the 20dp rounded corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card),
            ) {
                // Rows follow the declaration order of the enum. The index is used only to place a
                // divider before every row except the first, so N options produce N-1 dividers.
                DateFormatOption.entries.forEachIndexed { index, option ->
                    if (index > 0) OptionDivider()
                    val example = dateFormatExample(option)
                    // For SYSTEM, the headline is the localized "automatic" text and the formatted
                    // example moves to the second line. For every other option, the example itself
                    // is the headline.
                    val label = if (option == DateFormatOption.SYSTEM) {
                        stringResource(R.string.date_format_automatic)
                    } else {
                        example
                    }
                    val sublabel = if (option == DateFormatOption.SYSTEM) example else null
                    // Each onClick lambda captures its own option, so tapping a row applies that
                    // row's option rather than the current selection.
                    DateFormatOptionRow(
                        label = label,
                        sublabel = sublabel,
                        selected = option == selected,
                        onClick = { DateFormatController.apply(scope, option) },
                    )
                }
            }
        }
    }
}

@Composable
private fun DateFormatOptionRow(
    label: String,
    sublabel: String?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Giving the text column weight 1f makes it take all leftover width, which pushes the
        // radio icon to the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                style = SplittoType.cardName,
                color = SplittoTheme.colors.txt,
                fontWeight = FontWeight.SemiBold,
            )
            // The spacer and second line appear only for a non-null sublabel, so only the SYSTEM
            // row has two lines.
            if (sublabel != null) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = sublabel,
                    style = SplittoType.meta,
                    color = SplittoTheme.colors.txt2,
                )
            }
        }
        // Only the selected icon gets a content description, so screen readers announce the
        // checked row and skip the unselected marks. The tint switches from txt2 to green on
        // selection.
        Icon(
            imageVector = if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = if (selected) stringResource(R.string.common_selected_cd) else null,
            tint = if (selected) SplittoTheme.colors.green else SplittoTheme.colors.txt2,
        )
    }
}

@Composable
private fun OptionDivider() {
    // The 16dp start padding matches the rows' horizontal padding, so each divider lines up with
    // the text edge and runs to the card's right edge at 25% line opacity.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp)
            .height(1.dp)
            .background(SplittoTheme.colors.line.copy(alpha = 0.25f)),
    )
}
