/*
 * Shares one BottomFabState through a composition local, and lets a composed screen publish its
 * FAB spec.
 */
@file:JvmName("BottomFabStateKt")

package com.velvoza.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf

val LocalBottomFab = staticCompositionLocalOf<BottomFabState> {
    error("BottomFabState not provided")
}

@Composable
fun ProvideBottomFab(spec: FabSpec?) {
    val state = LocalBottomFab.current
    // A new spec clears the old one's ownerKey before being published, and a null spec does
    // nothing.
    DisposableEffect(spec) {
        if (spec != null) state.publish(spec)
        onDispose { if (spec != null) state.clearIfOwner(spec.ownerKey) }
    }
}
