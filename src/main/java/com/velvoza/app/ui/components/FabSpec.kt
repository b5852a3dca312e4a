package com.velvoza.app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Specification for a Floating Action Button.
 *
 * - [ownerKey] identifies the screen that owns this FAB.
 */
data class FabSpec(
    val ownerKey: Any,
    val icon: ImageVector,
    val onClick: () -> Unit,
    val contentDescription: String? = null,
    val tint: Color? = null,
    val badgeCount: Int? = null
)
