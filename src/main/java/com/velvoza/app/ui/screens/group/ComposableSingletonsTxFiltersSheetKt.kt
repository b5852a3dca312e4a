/*
 * Two shared composable lambdas render the localized OK and Cancel labels inside a RowScope.
 */
package com.velvoza.app.ui.screens.group

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R

/**
 * Its RowScope receiver lets it fill a row-scoped content slot, such as a button's.
 */
internal val okButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.common_ok))
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.common_cancel))
}
