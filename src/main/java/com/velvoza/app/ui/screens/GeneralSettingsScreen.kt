package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.locale.LanguageController
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.DateFormatController
import com.velvoza.app.ui.util.DateFormatOption
import com.velvoza.app.ui.util.currencyDisplayName
import com.velvoza.app.ui.util.currencySymbol
import com.velvoza.app.ui.util.dateFormatExample

/**
 * Settings → General. Holds the three personalization
 * preferences: language, date format and currency.
 */
@Composable
fun GeneralSettingsScreen(
    onBack: () -> Unit,
    onOpenLanguage: () -> Unit,
    onOpenDateFormat: () -> Unit,
    onOpenCurrency: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val bg = SplittoTheme.colors.bg
    // Zero insets on the Scaffold and the TopAppBar so neither
    // applies its own status-bar/nav-bar padding.
    val zeroInsets = WindowInsets(0, 0, 0, 0)

    // The content insets are zero, so innerPadding here holds only the top bar's height. Any
    // status or navigation bar spacing has to come from outside this screen.
    Scaffold(
        modifier = modifier,
        containerColor = bg,
        contentWindowInsets = zeroInsets,
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                // Suppress TopAppBar's own insets handling as well.
                windowInsets = zeroInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = bg,
                    titleContentColor = SplittoTheme.colors.txt,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                ),
            )
        },
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .currencyPatternBackground(topClear = 0f, topFeather = 0.05f, bottomFeather = 0.15f)
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            // Merged General card — Language, Date format, and
            // Currency live as rows inside one rounded surface
            // with divider lines between them.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card),
            ) {
                GeneralRow(
                    icon = Icons.Filled.Language,
                    label = stringResource(R.string.general_language_label),
                    trailingValue = LanguageController.current.nativeName,
                    onClick = onOpenLanguage,
                )
                // Dividers go only between rows, never after the last one, so the card's bottom
                // edge stays clean.
                RowDivider()
                GeneralRow(
                    icon = Icons.Filled.CalendarMonth,
                    label = stringResource(R.string.date_format_title),
                    // Shows "Automatic" while the system date
                    // format is in use, otherwise an example date.
                    trailingValue =
                        if (DateFormatController.current == DateFormatOption.SYSTEM) {
                            stringResource(R.string.date_format_automatic)
                        } else {
                            // Shows a sample date rendered in the chosen format, so the user sees
                            // the pattern instead of its name.
                            dateFormatExample(DateFormatController.current)
                        },
                    onClick = onOpenDateFormat,
                )
                // Adding a row means adding a divider before it to keep the between-rows pattern.
                RowDivider()
                // Shown as the display name followed by the symbol in parentheses, both taken from
                // the same current currency.
                GeneralRow(
                    icon = Icons.Filled.Payments,
                    label = stringResource(R.string.currency_title),
                    trailingValue = "${currencyDisplayName(CurrencyController.current)} " +
                        "(${currencySymbol(CurrencyController.current)})",
                    onClick = onOpenCurrency,
                )
            }
        }
    }
}

/**
 * Hairline divider rendered between rows in the merged
 * General card. Indents past the row's leading icon column
 * (row padding + icon-disc width + spacing = 70dp) so the
 * divider doesn't cross under the icon.
 */
@Composable
private fun RowDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 70.dp) // 16 (left padding) + 40 (icon) + 14 (gap)
            .height(1.dp)
            .background(SplittoTheme.colors.line.copy(alpha = 0.25f)),
    )
}

/**
 * A single tappable row of the merged General card: icon disc +
 * label + optional trailing value + chevron. The rounding and
 * background live on the parent [Column] that wraps every row
 * in the merged card.
 */
@Composable
private fun GeneralRow(
    icon: ImageVector,
    label: String,
    trailingValue: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding so the whole row, padding included, is the tap target. The
    // parent card's rounded clip also trims the ripple on the first and last rows.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon disc keeps a fixed 40dp slot so labels start at
        // the same X across rows.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(SplittoTheme.colors.cardHi),
            contentAlignment = Alignment.Center,
        ) {
            // This icon is decorative, so the label text next to it carries the row's meaning for
            // accessibility.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = SplittoTheme.colors.green,
            )
        }
        // This 14dp gap, the 40dp disc and the row's 16dp start padding add up to RowDivider's
        // 70dp indent. Change them together.
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the label all leftover width, which pushes the trailing value and
        // chevron against the end edge. A long label shrinks before they do.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = SplittoType.cardName,
            color = SplittoTheme.colors.txt,
        )
        // A null value drops both the text and its 8dp spacer, so the chevron keeps the same end
        // position either way.
        if (trailingValue != null) {
            Text(
                text = trailingValue,
                style = MaterialTheme.typography.bodyMedium,
                color = SplittoTheme.colors.txt2,
            )
            Spacer(Modifier.width(8.dp))
        }
        // The chevron also has no description because the whole row is the click target and its
        // label names it.
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = SplittoTheme.colors.txt2,
        )
    }
}
