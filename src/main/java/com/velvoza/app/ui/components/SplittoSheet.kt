package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Drag handle shown at the top of a sheet.
 */
@Composable
fun SplittoSheetHandle() {
    val colors = SplittoTheme.colors
    Box(
        modifier = Modifier
            .padding(vertical = 6.dp)
            .width(44.dp)
            .height(5.dp)
            .clip(RoundedCornerShape(50))
            .background(colors.txt3.copy(alpha = 0.55f)),
    )
}

/**
 * Generic modal sheet container with rounded top corners, a light scrim,
 * an optional title / subtitle / footer and a scrollable body.
 */
@Composable
fun SplittoSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: @Composable (() -> Unit)? = null,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    footer: (@Composable RowScope.() -> Unit)? = null,
    // Fraction of the screen height the sheet may take; when null the
    // sheet is capped at the screen height minus 92dp.
    maxHeightFraction: Float? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = SplittoTheme.colors
    // Tell the backdrop a sheet is open for as long as this one is shown.
    DisposableEffect(Unit) {
        SheetBackdrop.opened()
        onDispose { SheetBackdrop.closed() }
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.sheet,
        scrimColor = Color.Black.copy(alpha = 0.16f),
        shape = SplittoShapes.sheet,
        dragHandle = { SplittoSheetHandle() },
    ) {
        // Cap the sheet height: maxHeightFraction of the screen height when
        // given, otherwise the screen height minus 92dp.
        val configuration = LocalConfiguration.current
        // For example, screenHeightDp 800 with a fraction of 0.9 gives 720dp, and with null gives
        // 708dp. The fraction is used as given, without clamping.
        val maxSheetHeight = if (maxHeightFraction != null) {
            (configuration.screenHeightDp * maxHeightFraction).dp
        } else {
            (configuration.screenHeightDp - 92).dp
        }
        // The caller's modifier goes on this column, not on the sheet.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(max = maxSheetHeight)
                .padding(horizontal = 22.dp),
        ) {
            if (title != null) {
                Spacer(Modifier.height(10.dp))
                Text(
                    title,
                    style = SplittoType.sheetTitle,
                    color = colors.txt,
                )
            }
            subtitle?.invoke()
            Spacer(Modifier.height(14.dp))
            // Body content scrolls when it overflows the sheet cap.
            // Downward drags and flings made while the body is at its top
            // are consumed here, so they don't reach the sheet's
            // drag-to-dismiss.
            val bodyScroll = rememberScrollState()
            // Because the body is at its top, it cannot scroll further up. Taking the downward
            // delta in the pre-scroll phase keeps it from the sheet, an ancestor that only sees
            // what is left. Upward drags, and drags made once the body has scrolled, return
            // Offset.Zero and pass through unchanged. Keyed on bodyScroll so the connection reads
            // the state that is in use.
            val sheetDragToDismissBlocker = remember(bodyScroll) {
                object : NestedScrollConnection {
                    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                        // Finger moving down (positive available.y) with the content at the top.
                        return if (available.y > 0f && bodyScroll.value == 0) {
                            Offset(0f, available.y)
                        } else Offset.Zero
                    }

                    /**
                     * Applies the same rule to fling velocity, so a quick downward flick at the
                     * top does not start a dismiss fling either.
                     */
                    override suspend fun onPreFling(available: Velocity): Velocity =
                        if (available.y > 0f && bodyScroll.value == 0) Velocity(0f, available.y) else Velocity.Zero
                }
            }
            // nestedScroll comes before verticalScroll so the connection sits outside the scroll
            // node and sees each delta first. weight(1f, fill = false) lets the body stay at its
            // natural height, but makes it shrink and scroll under the cap so the title and footer
            // stay visible.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .nestedScroll(sheetDragToDismissBlocker)
                    .verticalScroll(bodyScroll),
            ) {
                this@Column.content()
            }
            if (footer != null) {
                Spacer(Modifier.height(18.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(colors.cardHi),
                )
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 26.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                    content = footer,
                )
            }
        }
    }
}
