/*
 * Suspend wrapper that asks the given FocusRequester to move focus to its target.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestSearchFocus(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
