package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.VelvozaTheme
import com.velvoza.app.ui.theme.ThemePreference

// Sample set of badges, amounts, chips and filter chips shown by the previews below.
@Composable
fun R2aGalleryBody() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SplittoTheme.colors.bg)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // One badge for each of the three FriendStatus values, in a single row for comparison.
            PersonBadge(FriendStatus.REGISTERED)
            PersonBadge(FriendStatus.INVITED)
            PersonBadge(FriendStatus.ADDED)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            // Amounts are in cents, so 73050 shows as 730.50; the three calls cover the positive,
            // negative and zero sign cases.
            DirectionalAmount(amountCents = 73050)
            DirectionalAmount(amountCents = -4000)
            DirectionalAmount(amountCents = 0)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            CategoryChip(category = "travel")
            CategoryChip(category = "transport")
            // A null category is included to show the chip's no-category case next to two named
            // ones.
            CategoryChip(category = null)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            SplittoFilterChip(selected = true, onClick = {}, label = "Tutti", count = 12)
            SplittoFilterChip(selected = false, onClick = {}, label = "Aperti", count = 5)
            // The last chip passes an icon and no count, so the gallery shows both chip variants
            // side by side.
            SplittoFilterChip(selected = false, onClick = {}, label = "Archiviati", leadingIcon = Icons.Outlined.Archive)
        }
    }
}

/**
 * The preview backgroundColor only fills the area behind the composable; the Column paints
 * SplittoTheme.colors.bg over it.
 */
@Preview(name = "R2a — dark", showBackground = true, backgroundColor = 0xFF050505)
@Composable
private fun R2aGalleryDarkPreview() = VelvozaTheme(ThemePreference.DARK) { R2aGalleryBody() }

@Preview(name = "R2a — light", showBackground = true, backgroundColor = 0xFFF5F5F5)
@Composable
private fun R2aGalleryLightPreview() = VelvozaTheme(ThemePreference.LIGHT) { R2aGalleryBody() }
