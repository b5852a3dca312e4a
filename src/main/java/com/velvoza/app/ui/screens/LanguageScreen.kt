/*
 * Shows a picker of the app's languages, stores the chosen one, then asks the user to close the
 * app. LanguageScreen keeps a local selection that starts as LanguageController.current. Tapping a
 * LanguageOptionRow only changes that local selection; nothing is stored until Save calls
 * LanguageController.save. After saving, a dialog offers to close the app by finishing the
 * activity stack and exiting the process, or to cancel and keep running. OptionDivider draws the
 * hairline between neighbouring rows.
 */
package com.velvoza.app.ui.screens

import android.app.Activity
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.locale.AppLanguage
import com.velvoza.app.locale.LanguageController
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.SplittoPrimaryButton
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlin.system.exitProcess

@Composable
fun LanguageScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read on every composition and used as the baseline that hasChanged compares against.
    val currentLanguage = LanguageController.current
    // remember has no key, so the selection is seeded only on first composition; a later change to
    // LanguageController.current does not reset it.
    var selectedLanguage by remember { mutableStateOf(currentLanguage) }
    var showDialog by remember { mutableStateOf(false) }
    // Captured here so the dialog's confirm handler can try to reach the hosting Activity.
    val context = LocalContext.current

    // Both the Scaffold and the TopAppBar get zero window insets, so no system bar padding is
    // added here; the bottom clearance comes from SplittoDimens.bottomNavOverlayInset in the
    // column padding instead.
    Scaffold(
        modifier = modifier,
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                        onClick = onBack,
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SplittoTheme.colors.bg,
                    titleContentColor = SplittoTheme.colors.txt,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                ),
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .currencyPatternBackground(topClear = 0f, topFeather = 0.15f, bottomFeather = 0.05f)
                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = SplittoDimens.bottomNavOverlayInset()),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card),
            ) {
                // Rows follow the declaration order of AppLanguage.entries. A divider goes before
                // every row except the first, so three languages give two dividers.
                AppLanguage.entries.forEachIndexed { index, lang ->
                    if (index > 0) OptionDivider()
                    // The row shows the language's native name, and a tap only updates the local
                    // selection.
                    LanguageOptionRow(
                        label = lang.nativeName,
                        selected = lang == selectedLanguage,
                        onClick = { selectedLanguage = lang },
                    )
                }
            }

            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.lang_description),
                style = SplittoType.meta,
                color = SplittoTheme.colors.txt2,
            )

            // The Column fills the screen, so this weighted spacer takes the leftover height and
            // pushes the Save button to the bottom.
            Spacer(Modifier.weight(1f))

            // Save stays disabled while the selection equals the current language. Picking another
            // language enables it, and picking the current one again disables it.
            val hasChanged = selectedLanguage != currentLanguage
            SplittoPrimaryButton(
                text = stringResource(R.string.common_save),
                onClick = {
                    LanguageController.save(selectedLanguage)
                    showDialog = true
                },
                enabled = hasChanged,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // Cancelling or dismissing only hides the dialog; the language was already saved, and the app
    // keeps running in the old language.
    if (showDialog) {
        // The confirm handler uses a safe cast. If the context is not an Activity, finishAffinity
        // is skipped, but exitProcess(0) still ends the process.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            containerColor = SplittoTheme.colors.sheet,
            title = { Text(stringResource(R.string.lang_saved_title)) },
            text = { Text(stringResource(R.string.lang_saved_body)) },
            confirmButton = {
                TextButton(onClick = {
                    (context as? Activity)?.finishAffinity()
                    exitProcess( 0 )
                }) {
                    Text(stringResource(R.string.lang_close_app))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        )
    }
}

/**
 * The whole row is clickable, not just the icon. Only the selected state gets a content
 * description; the unchecked icon passes null, so screen readers skip it.
 */
@Composable
private fun LanguageOptionRow(
    label: String,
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
        Text(
            text = label,
            style = SplittoType.cardName,
            color = SplittoTheme.colors.txt,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
        // The icon shows the state as a green check circle when selected and a grey empty radio
        // circle otherwise.
        Icon(
            imageVector = if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = if (selected) stringResource(R.string.common_selected_cd) else null,
            tint = if (selected) SplittoTheme.colors.green else SplittoTheme.colors.txt2,
        )
    }
}

/**
 * Draws a 1dp line at 25% alpha of the theme line colour. Its 16dp start inset matches the rows'
 * horizontal padding, so the line starts under the label text rather than at the card edge.
 */
@Composable
private fun OptionDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp)
            .height(1.dp)
            .background(SplittoTheme.colors.line.copy(alpha = 0.25f)),
    )
}
