package com.velvoza.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Screen→host bridge for the floating FAB.
 *
 * Each screen opts in by composing `ProvideBottomFab(...)` with a [FabSpec] describing what
 * the FAB looks like for that screen and its `ownerKey`. On dispose the published spec is
 * cleared, but only if this screen still owns it (compared by ownerKey), so a screen leaving
 * never clobbers a spec another screen has published since.
 */
class BottomFabState {
    /**
     * Backed by snapshot state, so the host recomposes on change. Only publish and clearIfOwner
     * can write it.
     */
    var spec: FabSpec? by mutableStateOf<FabSpec?>(null)
        private set

    fun publish(spec: FabSpec) { this.spec = spec }

    fun clearIfOwner(ownerKey: Any) {
        // Owner keys are compared with equals, so keys must have stable equality.
        if (spec?.ownerKey == ownerKey) spec = null
    }
}
