/*
 * Shows a screen whose top app bar holds only a back icon button and no title, over an empty body.
 * The scaffold and the bar take their background from the same theme color, so the bar does not
 * stand out from the page.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.theme.SplittoTheme

/**
 * The back button calls onBack when clicked, and the modifier is applied only to the Scaffold.
 */
@Composable
fun CreateGroupScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both the scaffold and the bar use zero window insets, so neither adds padding for the system
    // bars. The content lambda discards its padding and draws nothing.
    Scaffold(
        modifier = modifier,
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = WindowInsets(0),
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
                windowInsets = WindowInsets(0),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SplittoTheme.colors.bg,
                    titleContentColor = SplittoTheme.colors.txt,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                ),
            )
        },
    ) { _ -> }
}
