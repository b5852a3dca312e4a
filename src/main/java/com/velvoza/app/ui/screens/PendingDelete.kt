/*
 * Holds what a delete awaits: friend flag, target id, display name.
 */
package com.velvoza.app.ui.screens

internal data class PendingDelete(val isFriend: Boolean, val id: String, val name: String)
