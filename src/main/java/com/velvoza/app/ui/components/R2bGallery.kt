/*
 * Previews the balance card under the dark and the light theme, with the same two samples in each,
 * built by R2bGalleryBody.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.VelvozaTheme
import com.velvoza.app.ui.theme.ThemePreference

private val preview1: @Composable () -> Unit = {
    R2bGalleryBody()
}

private val preview2: @Composable () -> Unit = {
    R2bGalleryBody()
}

@Composable
private fun R2bGalleryBody() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SplittoTheme.colors.bg)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Sample with both credits and debits.
        BalanceCard(
            creditsMinor = 75_000L,
            debitsMinor = 1_950L,
        )
        // Sample with no credits, only debits.
        BalanceCard(
            creditsMinor = 0L,
            debitsMinor = 4_000L,
        )
    }
}

@Composable
@Preview
private fun R2bGalleryDarkPreview() {
    // Renders the samples under the dark preference; the light preview below differs only in that.
    VelvozaTheme(themePreference = ThemePreference.DARK) { R2bGalleryBody() }
}

@Composable
@Preview
private fun R2bGalleryLightPreview() {
    VelvozaTheme(themePreference = ThemePreference.LIGHT) { R2bGalleryBody() }
}
