/*
 * Renders a scrollable settings screen with one master switch and a card of per-category push
 * switches, all driven by one map of string keys to booleans in which a missing key counts as on.
 * The map is loaded once from SupabaseProfileRepository when the screen appears. Every toggle goes
 * through setEnabled, which changes the map at once, then writes the whole map back and undoes the
 * change if that write fails. Turning the master off first asks for confirmation in a dialog,
 * while turning it on saves straight away.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlinx.coroutines.launch

// Settings screen for notifications – toggle each push category
// individually. Prefs are loaded from and saved through
// SupabaseProfileRepository.
//
// If "all" is OFF the category list greys out and its switches are
// disabled — the per-category prefs stay untouched, so flipping "all"
// back on restores the user's custom subset.

private val NOTIFICATION_CATEGORIES: List<Pair<String, Int>> = listOf(
    "expense"   to R.string.notif_settings_expense,
    "shopping"  to R.string.notif_settings_shopping,
    "payment"   to R.string.notif_settings_payment,
    "reminder"  to R.string.notif_settings_reminder,
    "group_add" to R.string.notif_settings_group_add,
    "invite"    to R.string.notif_settings_invite,
    "news"      to R.string.notif_settings_news,
)

/**
 * onBack is used only by the top bar's back button; all other state is remembered here, so the
 * screen starts again with an empty, unloaded map each time it enters composition.
 */
@Composable
fun NotificationSettingsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Saves are launched in this scope, which is cancelled when the screen leaves composition, so
    // a save still running at that point is cancelled.
    val scope = rememberCoroutineScope()
    // The map is never mutated, only replaced with a new map, so each assignment counts as a state
    // change and recomposes the switches.
    var prefs by remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    // True while the confirmation dialog for turning the master switch off is shown.
    var confirmDisableAll by remember { mutableStateOf(false) }
    // Set only after a successful load; until then setEnabled ignores every change and the
    // category switches stay disabled.
    var loaded by remember { mutableStateOf(false) }

    // Runs once when the screen enters composition. If the load fails, prefs stays empty, and
    // since a missing key counts as on, every switch then shows ON; changes are not saved, and the
    // category switches stay disabled, until a load has succeeded.
    LaunchedEffect(Unit) {
        runCatching { SupabaseProfileRepository.currentNotificationPrefs() }
            .onSuccess { prefs = it; loaded = true }
    }

    // Updates the pref locally, then saves it in the background; a failed save restores the old value.
    fun setEnabled(key: String, enabled: Boolean) {
        // Because the master switch is never disabled, a tap on it before loading reaches here and
        // changes nothing, even after the dialog is confirmed.
        if (!loaded) return
        // Null when the key has never been stored; the rollback below uses that to remove the key
        // again rather than store a value for it.
        val previous = prefs[key]
        val updated = prefs + (key to enabled)
        prefs = updated
        // The local value is rolled back when the save fails, unless the user changed it again.
        scope.launch {
            // The whole map is sent, not just this key, so every save carries all the categories
            // as they stood at the time of the tap.
            runCatching { SupabaseProfileRepository.setNotificationPrefs(updated) }
                .onFailure {
                    if (prefs[key] == enabled) {
                        // Example: with prefs {expense=true}, turning shopping off gives
                        // {expense=true, shopping=false}; if that save fails and shopping is still
                        // false, the key is removed, so the switch reads ON again.
                        prefs = if (previous == null) prefs - key else prefs + (key to previous)
                    }
                }
        }
    }

    // A missing key counts as on, so the master switch starts ON.
    val masterOn = prefs["all"] != false

    // Both the Scaffold and the TopAppBar are given zero window insets, so this screen adds no
    // padding for the system bars.
    Scaffold(
        modifier = modifier,
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.notif_settings_title)) },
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
                    titleContentColor = SplittoTheme.colors.txt,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                ),
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .currencyPatternBackground(topClear = 0f, topFeather = 0.15f, bottomFeather = 0.05f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            // The padding after verticalScroll is inside the scrolling content, while the pattern
            // background sits on the viewport ahead of the scroll.
            Text(
                text = stringResource(R.string.notif_settings_description),
                color = SplittoTheme.colors.txt2,
                style = SplittoType.meta,
            )
            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card),
            ) {
                // Turning the switch on saves at once; turning it off only opens the dialog, so
                // the switch stays ON until the user confirms.
                MasterToggleRow(
                    title = stringResource(R.string.notif_settings_master_title),
                    description = stringResource(R.string.notif_settings_master_desc),
                    checked = masterOn,
                    onCheckedChange = { wantOn ->
                        if (wantOn) setEnabled("all", true)
                        else confirmDisableAll = true   // require confirm for master OFF
                    },
                )
            }
            Spacer(Modifier.height(22.dp))
            Text(
                text = stringResource(R.string.notif_settings_by_type),
                color = SplittoTheme.colors.txt3,
                style = SplittoType.labelUpper,
                modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
            )
            // Alpha comes after background in the chain, so the card fill keeps full opacity and
            // only the rows fade to 40% while the master is off.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card)
                    .alpha(if (masterOn) 1f else 0.4f),
            ) {
                // The list order is the row order, and the first element of each pair is the key
                // stored in prefs; a divider goes before every row but the first, so seven rows
                // get six dividers.
                NOTIFICATION_CATEGORIES.forEachIndexed { index, (key, labelRes) ->
                    if (index > 0) RowDivider()
                    // While the master is off, each row still shows its own stored value, dimmed
                    // and disabled, so turning the master back on brings the same subset back.
                    NotificationToggleRow(
                        label = stringResource(labelRes),
                        checked = prefs[key] != false,
                        onCheckedChange = { v -> setEnabled(key, v) },
                        enabled = masterOn && loaded,
                    )
                }
            }
        }
    }

    // Dismissing the dialog, whether by Cancel or by tapping outside it, only closes it and leaves
    // the prefs unchanged.
    if (confirmDisableAll) {
        AlertDialog(
            onDismissRequest = { confirmDisableAll = false },
            title = { Text(stringResource(R.string.notif_settings_master_title)) },
            text = { Text(stringResource(R.string.notif_settings_master_confirm_body)) },
            confirmButton = {
                TextButton(onClick = {
                    setEnabled("all", false)
                    confirmDisableAll = false
                }) { Text(stringResource(R.string.notif_settings_master_off_confirm_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDisableAll = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            containerColor = SplittoTheme.colors.card,
        )
    }
}

/**
 * The label takes all the spare width through its weight, which pushes the switch to the end of
 * the row.
 */
@Composable
private fun NotificationToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = SplittoTheme.colors.txt,
            style = SplittoType.cardName,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
        // When enabled is false, the switch ignores taps, so onCheckedChange is not called.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = SplittoTheme.colors.onGreen,
                checkedTrackColor = SplittoTheme.colors.green,
                uncheckedTrackColor = SplittoTheme.colors.cardHi,
                uncheckedThumbColor = SplittoTheme.colors.txt2,
            ),
        )
    }
}

/**
 * Unlike the category row, this row has no enabled flag, so its switch always accepts taps, even
 * before the prefs have loaded.
 */
@Composable
private fun MasterToggleRow(
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The end padding keeps a long description from running into the switch.
        Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
            Text(
                text = title,
                color = SplittoTheme.colors.txt,
                style = SplittoType.cardName,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = description,
                color = SplittoTheme.colors.txt2,
                style = SplittoType.meta,
            )
        }
        // This switch uses the same colors as the category switches, so both kinds of row look the
        // same.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = SplittoTheme.colors.onGreen,
                checkedTrackColor = SplittoTheme.colors.green,
                uncheckedTrackColor = SplittoTheme.colors.cardHi,
                uncheckedThumbColor = SplittoTheme.colors.txt2,
            ),
        )
    }
}

@Composable
private fun RowDivider() {
    // The 16dp start inset matches the rows' horizontal padding, so each 1dp line starts at the
    // row text and runs to the card's right edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp)
            .height(1.dp)
            .background(SplittoTheme.colors.line.copy(alpha = 0.25f)),
    )
}
