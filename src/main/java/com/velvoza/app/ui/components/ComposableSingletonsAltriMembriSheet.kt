/*
 * Holds two RowScope composable lambdas that each emit one localized Text, for OK and cancel
 * labels; as object vals they are created once and shared.
 */
@file:Suppress("ktlint:standard:argument-list-wrapping", "ktlint:standard:trailing-comma-on-call-site")

package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velvoza.app.R

// Shared, stateless Compose lambdas used by the other-members sheet.
object `ComposableSingletons$AltriMembriSheetKt` {
    /**
     * The RowScope receiver lets this be passed as button content, which lays out its children in
     * a Row.
     */
    internal val `lambda$_233987883`: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.common_ok))
        }

    internal val `lambda$253085843`: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.common_cancel))
        }
}
