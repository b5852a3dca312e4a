/*
 * Keeps three composable lambdas as vals on an object, so each is built once and reused by every
 * caller; each one renders a single localized Text for a confirmation title and two button labels.
 */
@file:Suppress("ktlint:standard:argument-list-wrapping", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:filename")

package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velvoza.app.R

// Shared, stateless Compose lambdas used by the add-contact sheets.
object `ComposableSingletons$AddContactSheetsKt` {
    /**
     * Has no RowScope receiver, unlike the two below, so it can go where a receiver-less
     * composable is expected.
     */
    internal val `lambda$1841061027`: @Composable () -> Unit =
        {
            Text(stringResource(R.string.username_add_confirm_title))
        }

    internal val `lambda$_1125760822`: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.username_add_action))
        }

    internal val `lambda$_616982008`: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.common_cancel))
        }
}
