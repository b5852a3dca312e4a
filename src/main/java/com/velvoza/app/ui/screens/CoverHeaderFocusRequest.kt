/*
 * Asks the held FocusRequester to take focus each time it is invoked, including from a coroutine.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.focus.FocusRequester

internal class CoverHeaderFocusRequest(
    private val focusRequester: FocusRequester,
) {
    suspend operator fun invoke() {
        focusRequester.requestFocus()
    }
}
