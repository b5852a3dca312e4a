/*
 * Shows a short snackbar with one fixed message for each Unit a collected flow emits.
 */
package com.velvoza.app

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class RollbackNoticeCollector(
    private val snackbarHostState: SnackbarHostState,
    private val rollbackMessage: String,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Suspends until dismissed, holding back the next emission.
        snackbarHostState.showSnackbar(rollbackMessage, duration = SnackbarDuration.Short)
    }
}
