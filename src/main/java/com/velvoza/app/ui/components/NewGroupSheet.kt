package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R

private val okButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_ok))
}

/**
 * Takes no RowScope receiver, so it suits plain () -> Unit slots, not button content.
 */
private val groupDupTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.group_dup_title))
}
