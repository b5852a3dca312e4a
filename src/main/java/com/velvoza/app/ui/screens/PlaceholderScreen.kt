/*
 * Two composable screens for routes without real content. PlaceholderScreen centers a title over a
 * subtitle in whatever space it is given. ComingSoonScreen is a Scaffold whose top bar shows the
 * title and a back arrow that calls the caller's onBack; the body is empty. Both take their colors
 * from SplittoTheme.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/** Centered title and subtitle filling the available space. */
@Composable
fun PlaceholderScreen(title: String, subtitle: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes before fillMaxSize, so any size limits it sets still bound the
    // box. Center alignment then places the Column in the middle both ways.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Arrangement.Top only spaces children inside this wrap-content Column, so the title and
        // subtitle stay centered together as one block.
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = SplittoTheme.colors.txt, style = SplittoType.sheetTitle)
            // Centered text alignment keeps a wrapped subtitle balanced under the title within the
            // 32dp side padding.
            Text(
                subtitle,
                color = SplittoTheme.colors.txt2,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

/**
 * Empty-chrome screen. Sets only the TopAppBar title and back arrow.
 */
@Composable
fun ComingSoonScreen(title: String, onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Read once and shared by the bar colors and the Scaffold container, so the bar and the body
    // have the same background.
    val c = SplittoTheme.colors
    // No window insets for either the top bar or the scaffold content.
    val noInsets = WindowInsets(0, 0, 0, 0)
    // The content lambda is empty, so the screen shows only the bar over the c.bg background.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = c.bg,
                    titleContentColor = c.txt,
                    navigationIconContentColor = c.txt,
                ),
                windowInsets = noInsets,
            )
        },
        containerColor = c.bg,
        contentWindowInsets = noInsets,
    ) { /* chrome only */ }
}
