/*
 * Holds reusable composable lambdas for the sign-in UI: two password field labels and a row body
 * for the Google button. Each label reads its string resource during composition, so the text
 * follows the current locale.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoType

/**
 * Static composable lambdas for AuthScreen.
 */
internal object ComposableSingletonsAuthScreenKt {
    val passwordLabel: @Composable () -> Unit =
        @Composable { Text(text = stringResource(id = R.string.auth_password_label)) }

    val repeatPasswordLabel: @Composable () -> Unit =
        @Composable { Text(text = stringResource(id = R.string.auth_repeat_password_label)) }

    /**
     * The RowScope receiver means this can only be used as row content, such as a Button's content
     * slot.
     */
    val continueWithGoogleContent: @Composable RowScope.() -> Unit =
        @Composable {
            GoogleG()
            // Fixed 8 dp horizontal gap between the GoogleG mark and the caption.
            Spacer(modifier = Modifier.width(8.dp))
            // The explicit Medium weight overrides any weight set in the cardName style.
            Text(
                text = stringResource(id = R.string.auth_continue_google),
                fontWeight = FontWeight.Medium,
                style = SplittoType.cardName,
            )
        }
}
