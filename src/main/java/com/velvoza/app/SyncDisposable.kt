/*
 * Stops realtime and sync orchestration when a disposable effect leaves composition or restarts.
 */
package com.velvoza.app

import androidx.compose.runtime.DisposableEffectResult
import com.velvoza.app.data.sync.GlobalRealtime
import com.velvoza.app.data.sync.SyncOrchestrator

internal class SyncDisposable : DisposableEffectResult {
    override fun dispose() {
        GlobalRealtime.stop()
        SyncOrchestrator.stop()
    }
}
