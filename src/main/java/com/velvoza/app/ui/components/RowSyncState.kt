package com.velvoza.app.ui.components

/** How a list row should reflect its sync state. */
enum class RowSyncState { NONE, PENDING, FAILED }
