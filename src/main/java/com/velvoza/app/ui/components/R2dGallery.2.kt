package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.VelvozaTheme
import com.velvoza.app.ui.theme.ThemePreference

// Static mock of the "new expense" sheet, showing the sheet controls side by side.
@Composable
private fun R2dFakeSheet() {
    val colors = SplittoTheme.colors
    // Clip comes before background so the fill follows the sheet shape. The padding comes after
    // it, so the padded area is still filled.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SplittoShapes.sheet)
            .background(colors.sheet)
            .padding(horizontal = 22.dp)
            .padding(top = 6.dp, bottom = 26.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The handle sits in a full-width Box because the Column aligns children to the start.
        // Without it, the handle would not be centred.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            SplittoSheetHandle()
        }

        Column {
            Text("Nuova spesa", color = colors.txt, style = SplittoType.sheetTitle)
            Text("con Alba", color = colors.txt2, style = SplittoType.meta)
        }

        Column {
            SheetFieldLabel("DESCRIZIONE")
            SplittoFieldBox {
                Text("Es. Cena, taxi…", color = colors.txt3)
            }
        }

        Column {
            SheetFieldLabel("PAGATO DA")
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both options get weight(1f), so they split the row width evenly after the 8.dp
                // gap, whatever their label length.
                SplittoSelectorOption(
                    text = "Me",
                    selected = true,
                    onClick = {},
                    modifier = Modifier.weight(1f),
                )
                SplittoSelectorOption(
                    text = "Alba",
                    selected = false,
                    onClick = {},
                    modifier = Modifier.weight(1f),
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Every onClick is empty, so this mock shows layout only and holds no state.
            SplittoGhostButton(
                text = "Annulla",
                onClick = {},
                modifier = Modifier.weight(1f),
            )
            SplittoPrimaryButton(
                text = "Aggiungi",
                onClick = {},
                modifier = Modifier.weight(1f),
            )
        }

        // The disabled variant is shown beside the enabled one so both states can be compared in
        // one preview.
        SplittoPrimaryButton(
            text = "Aggiungi (disabilitato)",
            onClick = {},
            enabled = false,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
fun R2dGalleryBody() {
    Box(
        modifier = Modifier
            .background(SplittoTheme.colors.bg)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        R2dFakeSheet()
    }
}

@Preview(name = "R2d — dark", showBackground = true, backgroundColor = 0xFF0A0A0C, heightDp = 720)
@Composable
private fun R2dGalleryDarkPreview() {
    // Both previews render the same body, so dark and light differ only by theme.
    VelvozaTheme(preference = ThemePreference.DARK) { R2dGalleryBody() }
}

@Preview(name = "R2d — light", showBackground = true, backgroundColor = 0xFFF8F8F6, heightDp = 720)
@Composable
private fun R2dGalleryLightPreview() {
    VelvozaTheme(preference = ThemePreference.LIGHT) { R2dGalleryBody() }
}
