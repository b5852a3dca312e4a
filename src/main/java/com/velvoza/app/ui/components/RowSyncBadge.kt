package com.velvoza.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme

/** Per-row sync badge for list rows; shows nothing when the row is in sync. */
@Composable
fun RowSyncBadge(state: RowSyncState, modifier: Modifier = Modifier) {
    val c = SplittoTheme.colors
    when (state) {
        // An in-sync row renders nothing, so it takes no space.
        RowSyncState.NONE -> Unit
        // Pending and failed differ only in label and colour.
        RowSyncState.PENDING -> SoftChip(stringResource(R.string.sync_pending), c.amber, modifier)
        RowSyncState.FAILED -> SoftChip(stringResource(R.string.sync_failed), c.coral, modifier)
    }
}
