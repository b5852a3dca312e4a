package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R

/**
 * stringResource needs composition, so the label is read each time and follows locale changes.
 */
private val okButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_ok))
}

private val cancelButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}

/**
 * Shares the contacts filter string; editing it changes both screens.
 */
private val allOption: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.contacts_filter_all))
}

private val noneOption: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.expense_select_none))
}
