package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.UsernameCheckResult
import com.velvoza.app.ui.theme.SplittoTheme

/**
 * Maps the check response to the status line. Trust the server's `valid`, and `available`
 * only when valid. A `network_error` reason means the remote check failed, not that the
 * name is taken - render a neutral "couldn't check" hint instead of "username taken".
 */
fun UsernameCheckResult.toUi(): UsernameCheckUi = when {
    // Checked first so a failed check never shows as Invalid or Taken, whatever valid and
    // available say.
    reason == "network_error" -> UsernameCheckUi.NetworkError
    !valid -> UsernameCheckUi.Invalid
    // Reached only when valid, so available from an invalid name is ignored.
    available -> UsernameCheckUi.Available
    else -> UsernameCheckUi.Taken
}

/**
 * The field being edited to the user's current username is inherently available: hide
 * the network-derived "username taken" for it.
 */
fun UsernameCheckUi.orAvailableIfUnchanged(isUnchanged: Boolean): UsernameCheckUi =
    if (isUnchanged) UsernameCheckUi.Available else this

@Composable
fun UsernameStatusLine(state: UsernameCheckUi) {
    val colors = SplittoTheme.colors
    val (textRes, color) = when (state) {
        // Returns before the spacer, so None takes no vertical space at all.
        UsernameCheckUi.None -> return
        UsernameCheckUi.Checking -> R.string.username_status_checking to colors.txt2
        UsernameCheckUi.Available -> R.string.username_status_available to colors.green
        UsernameCheckUi.Taken -> R.string.username_status_taken to colors.coral
        UsernameCheckUi.Invalid -> R.string.username_status_invalid to colors.coral
        // Neutral color, like Checking, since a failed check says nothing about the name.
        UsernameCheckUi.NetworkError -> R.string.username_status_check_error to colors.txt2
    }
    Spacer(Modifier.height(6.dp))
    Text(
        stringResource(textRes),
        style = MaterialTheme.typography.bodySmall,
        color = color,
    )
}
