/*
 * Provides three RowScope composable lambdas for button content: a bold localized copy label and
 * two icon-plus-label rows for Telegram and WhatsApp. The two brand rows share one layout (an 18
 * dp wide icon, an 8 dp gap, then bold text), so a change to one should be mirrored in the other
 * to keep the buttons aligned.
 */
@file:Suppress("ktlint:standard:argument-list-wrapping", "ktlint:standard:trailing-comma-on-call-site")

package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvoza.app.R

// Shared, stateless Compose lambdas used by the edit-contact sheet buttons.
object `ComposableSingletons$EditContactSheetKt` {
    internal val `lambda$_1205030538`: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.common_copy), fontWeight = FontWeight.Bold)
        }

    /**
     * contentDescription is null because the label next to the icon already names the action, so
     * accessibility services read only the text.
     */
    internal val `lambda$_431988587`: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = null,
                modifier = Modifier.width(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(text = "Telegram", fontWeight = FontWeight.Bold)
        }

    /**
     * The brand names are literal strings rather than string resources, unlike the copy label, so
     * they stay the same in every locale.
     */
    internal val `lambda$_2081721257`: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Chat,
                contentDescription = null,
                modifier = Modifier.width(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(text = "WhatsApp", fontWeight = FontWeight.Bold)
        }
}
