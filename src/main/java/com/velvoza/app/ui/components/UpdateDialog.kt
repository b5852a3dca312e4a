/*
 * Offers an app update in a Compose alert dialog and runs the download-and-install flow from its
 * confirm button. One float state picks the body: the idle sentinel shows release notes, 0f..1f
 * shows a progress bar with a percentage, and the unknown-size sentinel shows plain downloading
 * text. A separate flag overrides all of these with the install-permission explanation and a
 * settings button. Install checks that permission first, then launches a coroutine that resolves
 * the APK URL and downloads with progress callbacks. Success and failure both reset progress and
 * call onClose, then either install or show a toast.
 */
package com.velvoza.app.ui.components

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.update.AppUpdater
import kotlinx.coroutines.launch

/**
 * Both sentinels are negative so they can't collide with a real fraction; the body branch treats
 * any negative as non-determinate, so only IDLE is told apart by equality.
 */
private const val IDLE_PROGRESS = -2f
private const val UNKNOWN_SIZE_PROGRESS = -1f

/**
 * Manual-update dialog. The user taps Install, the release APK downloads (with visible
 * progress), then [AppUpdater.installApk] is called with the downloaded file.
 *
 * [onLater] dismisses it; [onClose] closes it once the download has finished or failed.
 */
@Composable
fun UpdateDialog(
    remote: AppUpdater.RemoteVersion,
    onLater: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // This scope is cancelled when the dialog leaves composition, so closing it from outside also
    // cancels a running download.
    val scope = rememberCoroutineScope()
    // -2f = idle (showing the offer); 0f..1f = determinate download progress; -1f = downloading
    // with an unknown size, so show an indeterminate text.
    var downloadProgress by remember { mutableFloatStateOf(IDLE_PROGRESS) }
    // Only ever set to true in this function, so the permission title, body and settings button
    // stay until the dialog is removed from composition.
    var needsInstallPermission by remember { mutableStateOf(false) }
    // Any non-idle value counts as downloading, including the unknown-size sentinel; this one flag
    // gates backdrop dismiss, the Later button and a second Install tap.
    val isDownloading = downloadProgress != IDLE_PROGRESS

    AlertDialog(
        // Don't allow backdrop-dismiss while a download is in flight.
        onDismissRequest = { if (!isDownloading) onLater() },
        title = {
            Text(
                if (needsInstallPermission) stringResource(R.string.update_allow_install_title)
                else stringResource(R.string.update_available, remote.versionName),
            )
        },
        text = {
            Column {
                // The permission state is checked before progress, so it wins even if progress
                // were non-idle.
                if (needsInstallPermission) {
                    Text(
                        stringResource(R.string.update_install_permission_body),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else if (!isDownloading) {
                    val notes = remote.notes.ifBlank { stringResource(R.string.update_generic_available) }
                    Text(notes, style = MaterialTheme.typography.bodyMedium)
                } else if (downloadProgress >= 0f) {
                    LinearProgressIndicator(
                        progress = { downloadProgress },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(8.dp))
                    // toInt truncates, so 0.999f gives 99, and 100 shows only when the callback
                    // reports exactly 1f.
                    Text(
                        stringResource(R.string.update_downloading_pct, (downloadProgress * 100).toInt()),
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    Text(
                        stringResource(R.string.update_downloading),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            if (needsInstallPermission) {
                // This only opens the system settings screen; it neither clears the flag nor
                // retries the download.
                TextButton(onClick = {
                    AppUpdater.openUnknownSourcesSettings(context)
                }) { Text(stringResource(R.string.update_open_settings)) }
            } else {
                // Double starts are blocked twice: the early return in onClick and enabled =
                // !isDownloading.
                Button(
                    onClick = {
                        if (isDownloading) return@Button
                        // Installing the APK needs the "install unknown apps" permission for
                        // this app. If it isn't granted yet, don't start a download we can't
                        // open — explain why and offer the settings screen.
                        if (!AppUpdater.canInstallUnknownSources(context)) {
                            needsInstallPermission = true
                            return@Button
                        }
                        downloadProgress = UNKNOWN_SIZE_PROGRESS // indeterminate until size is known
                        scope.launch {
                            try {
                                val apkUrl = AppUpdater.resolveApkUrl(remote)
                                // A null progress value means the total size is unknown, so it
                                // maps back to the sentinel and the body switches to the plain
                                // text branch.
                                val file = AppUpdater.downloadApk(context, apkUrl) { p ->
                                    downloadProgress = p ?: UNKNOWN_SIZE_PROGRESS
                                }
                                // Progress is reset before onClose and before installApk, so the
                                // dialog is back to idle by the time the installer is handed the
                                // file.
                                downloadProgress = IDLE_PROGRESS
                                onClose()
                                AppUpdater.installApk(context, file)
                            } catch (e: Exception) {
                                // The failure path resets state the same way as success, then
                                // shows a short toast using the context captured at composition.
                                downloadProgress = IDLE_PROGRESS
                                onClose()
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.error_download_failed),
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                        }
                    },
                    enabled = !isDownloading,
                ) {
                    Text(
                        if (isDownloading) stringResource(R.string.update_downloading)
                        else stringResource(R.string.update_action_install),
                    )
                }
            }
        },
        dismissButton = {
            if (!isDownloading) {
                // Hidden while downloading, which matches the onDismissRequest guard so the user
                // can't leave mid-download.
                TextButton(onClick = onLater) { Text(stringResource(R.string.update_action_later)) }
            }
        },
    )
}
