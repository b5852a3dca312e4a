/*
 * Previews round and icon buttons, the wordmark and the bottom bar next to an add button, with the
 * same content under dark and light themes. R2cGalleryBody holds the samples, and the two previews
 * differ only in theme preference and backdrop.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.VelvozaTheme
import com.velvoza.app.ui.theme.ThemePreference

private val preview1: @Composable () -> Unit = {
    R2cGalleryBody()
}

private val preview2: @Composable () -> Unit = {
    R2cGalleryBody()
}

/**
 * Kept separate from the previews so the dark and light variants render identical content; it
 * reads SplittoTheme.colors, so each preview wraps it in VelvozaTheme.
 */
@Composable
fun R2cGalleryBody() {
    Column(
        modifier = Modifier.fillMaxWidth().background(SplittoTheme.colors.bg).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Round buttons: neutral FAB and coral FAB.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // FabSpec takes an id, an icon and a click action; the ids only label these samples.
            SplittoNavRoundButton(FabSpec("preview-add", Icons.Filled.Add, {}))
            // The same button with the coral brand tint and a badge count of two.
            SplittoNavRoundButton(FabSpec("preview-trash", Icons.Filled.Delete, {}, tint = SplittoTheme.colors.brandCoral, badgeCount = 2))
        }
        // Icon buttons, the second one with a badge.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            SplittoIconButton(icon = Icons.Outlined.Search, onClick = {})
            // Same button with its dot shown.
            SplittoIconButton(icon = Icons.Outlined.Notifications, onClick = {}, showDot = true)
        }
        Wordmark()
        // Bottom nav with the Add FAB to its right.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Bar with all top-level destinations and Contacts as the current one; the weight
            // leaves the add button its own width at the right.
            SplittoBottomBar(TopLevelDestination.entries.toList(), TopLevelDestination.Contacts, {}, Modifier.weight(1f), 2)
            Spacer(Modifier.width(10.dp))
            SplittoNavRoundButton(FabSpec("preview-nav", Icons.Filled.Add, {}))
        }
    }
}

/**
 * Preview names and backdrops tell the two variants apart; the content is the same.
 */
@Preview(name = "R2c gallery · dark", showBackground = true, backgroundColor = 0xFF0E1116)
@Composable
private fun R2cGalleryDarkPreview() = VelvozaTheme(themePreference = ThemePreference.DARK) { R2cGalleryBody() }

@Preview(name = "R2c gallery · light", showBackground = true, backgroundColor = 0xFFEFF1F6)
@Composable
private fun R2cGalleryLightPreview() = VelvozaTheme(themePreference = ThemePreference.LIGHT) { R2cGalleryBody() }
