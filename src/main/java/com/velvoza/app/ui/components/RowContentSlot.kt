package com.velvoza.app.ui.components

import androidx.compose.runtime.Composable

/** Wraps the row content so it can be passed as a composable slot. */
private fun rowContentSlot(rowContent: @Composable () -> Unit): @Composable () -> Unit = {
  rowContent()
}
