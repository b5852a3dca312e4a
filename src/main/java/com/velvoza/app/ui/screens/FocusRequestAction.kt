package com.velvoza.app.ui.screens

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block, run with a CoroutineScope receiver, that asks the given FocusRequester to take
 * focus.
 */
private class FocusRequestAction(private val focusRequester: FocusRequester) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        focusRequester.requestFocus()
    }

}
