/*
 * Groups a row's string-resource label, counterpart id, Long amount and color as read-only values.
 */
package com.velvoza.app.ui.components

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

private class PlanRow(
    @param:StringRes val labelRes: Int,
    val counterpartId: String,
    val amountMinor: Long,
    val color: Color,
)
