/*
 * Holds the shared rounded-corner shapes in one singleton, so every component that reads a slot
 * such as card gets the same instance and radius.
 */
package com.velvoza.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object SplittoShapes {
    val card = RoundedCornerShape(22.dp)
    val coverCard = RoundedCornerShape(20.dp)
    /**
     * cardSmall, balanceCard and field each have a 14dp radius. They are separate values, so one
     * can change without the others.
     */
    val cardSmall = RoundedCornerShape(14.dp)
    val balanceCard = RoundedCornerShape(14.dp)
    /**
     * Only the top two corners are rounded, and the bottom corners stay square.
     */
    val sheet = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
    val button = RoundedCornerShape(16.dp)
    val option = RoundedCornerShape(15.dp)
    val field = RoundedCornerShape(14.dp)

    // Square icon button.
    val iconButton = RoundedCornerShape(14.dp)
    // Avatar block radius varies by component.
    val avatarList = RoundedCornerShape(16.dp)
    val avatarDetail = RoundedCornerShape(20.dp)

    // FAB tile.
    val fab = RoundedCornerShape(20.dp)

    // Fully-rounded pill.
    val chip = RoundedCornerShape(50)
}
