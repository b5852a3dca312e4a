/*
 * Draws the transaction at each lazy list index through a row composable supplied by the caller,
 * so the row layout stays with the caller.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velvoza.app.data.GroupTransaction

class TransactionItemContent(
    private val items: List<GroupTransaction>,
    private val txRow: @Composable (GroupTransaction) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        txRow(items[index])
    }
}
