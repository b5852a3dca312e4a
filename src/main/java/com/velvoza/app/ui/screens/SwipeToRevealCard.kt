/*
 * Draws a card that can slide left over a row of action buttons drawn behind it. It first builds
 * the actions from the callbacks that are not null; with none, the card is drawn plainly and has
 * no gesture or offset state. Otherwise, one Animatable holds the card's horizontal offset, where
 * 0 is closed and minus the menu width is fully open. Two sources move that offset: the caller's
 * isRevealed value, through a LaunchedEffect, and the user's drags, through swipeToRevealSnap and
 * animateRevealOffset. The action row is composed only while the offset is below zero.
 */
package com.velvoza.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.archiveAmber
import com.velvoza.app.ui.theme.negativeCoral
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A card that a leftward drag slides open over its actions: archive (restore while [isArchived])
 * when [onArchive] is given, delete when [onDelete] is. The caller holds the open state: a drag
 * that settles open calls [onReveal], one that settles closed calls [onConceal], and [isRevealed]
 * moves the card. With no action the card is drawn as it is. [actionEnabled] false shows the
 * actions dimmed and inert.
 */
@Composable
fun SwipeToRevealCard(
    isRevealed: Boolean,
    onReveal: () -> Unit,
    onConceal: () -> Unit,
    onDelete: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onArchive: (() -> Unit)? = null,
    isArchived: Boolean = false,
    actionEnabled: Boolean = true,
    shape: Shape = SplittoShapes.card,
    content: @Composable () -> Unit,
) {
    // The order of this list is the order on screen. Because the row is end-aligned, archive (when
    // present) sits left of delete, and delete always takes the card's right edge.
    val actions = buildList {
        if (onArchive != null) {
            // The icon and label both follow isArchived. The callback stays the same onArchive, so
            // the caller decides whether the tap archives or restores.
            add(RevealAction(
                if (isArchived) Icons.Filled.Unarchive else Icons.Filled.Archive,
                stringResource(if (isArchived) R.string.common_restore else R.string.common_archive),
                archiveAmber,
                onArchive,
            ))
        }
        if (onDelete != null) add(RevealAction(Icons.Filled.Delete, stringResource(R.string.common_delete), negativeCoral, onDelete))
    }
    // With no actions there is no drag handling and no fillMaxWidth. The content sits in a Box
    // that has only the caller's modifier.
    if (actions.isEmpty()) {
        Box(modifier) { content() }
        return
    }
    // The menu is as wide as all the buttons together. For example, two actions are 2 × 76 dp =
    // 152 dp, which is 456 px at xxhdpi's density of 3.
    val menuWidthPx = with(LocalDensity.current) { (RevealActionWidth * actions.size).toPx() }
    // Negative values move the card left. The offset starts at 0 even when the card is composed
    // open; the effect below then animates it out.
    val offsetX = remember { Animatable(0f) }
    // Drag callbacks are not suspend functions, so each animation step is launched in this scope,
    // which is tied to the composition.
    val scope = rememberCoroutineScope()
    // The caller's state wins: a card closed from outside (another card opened, a tap) slides back.
    LaunchedEffect(isRevealed, menuWidthPx) {
        // The effect is keyed on menuWidthPx as well. If the number of actions or the density
        // changes while the card is open, the card re-targets the new width. For one action at
        // density 3, that is -228 px.
        offsetX.animateTo(if (isRevealed) -menuWidthPx else 0f)
    }
    Box(modifier.fillMaxWidth()) {
        // The actions exist only while the card is moved, so a closed card offers none of them.
        if (offsetX.value < 0f) {
            // matchParentSize gives the row the card's size without changing how the Box measures.
            // The clip makes the tinted button backgrounds follow the card's corners.
            Row(
                Modifier.matchParentSize().clip(shape),
                horizontalArrangement = Arrangement.End,
            ) {
                // Each button has a 16%-alpha wash of its colour. The clickable is turned off, not
                // removed, when actionEnabled is false, and alpha 0.4 dims the icon and label.
                actions.forEach { action ->
                    Column(
                        Modifier
                            .width(RevealActionWidth)
                            .fillMaxHeight()
                            .background(action.color.copy(alpha = 0.16f))
                            .clickable(enabled = actionEnabled, onClick = action.onClick)
                            .alpha(if (actionEnabled) 1f else 0.4f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // No content description is set here, because the Text below carries the
                        // action's name.
                        Icon(action.icon, contentDescription = null, tint = action.color, modifier = Modifier.size(20.dp))
                        // A single line stops a long translated label from wrapping inside the
                        // fixed 76 dp width.
                        Text(action.label, color = action.color, style = SplittoType.chipSmall, maxLines = 1)
                    }
                }
            }
        }
        // This Box is declared after the action row, so it draws over the row. The offset lambda
        // rounds the animated float to whole pixels. The pointerInput is keyed on menuWidthPx, so
        // the gesture handler restarts with the current width.
        Box(
            Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .pointerInput(menuWidthPx) {
                    // A drag that ends and a drag that is cancelled both run the same settle step.
                    // That step receives both callbacks and the current width, and it decides
                    // which callback to call.
                    detectHorizontalDragGestures(
                        onDragEnd = { scope.launch { animateRevealOffset(offsetX, menuWidthPx, onReveal, onConceal) } },
                        onDragCancel = { scope.launch { animateRevealOffset(offsetX, menuWidthPx, onReveal, onConceal) } },
                    ) { change, dragAmount ->
                        change.consume()
                        // Consuming each change marks the drag as handled for other pointer
                        // handlers. Every delta launches its own snap step with the menu width.
                        scope.launch { swipeToRevealSnap(offsetX, dragAmount, menuWidthPx) }
                    }
                },
        ) {
            content()
        }
    }
}

/**
 * The per-action width that both the button columns and menuWidthPx use.
 */
private val RevealActionWidth = 76.dp

/**
 * The label is resolved with stringResource when the list is built, so it follows the current
 * locale on each composition.
 */
private class RevealAction(val icon: ImageVector, val label: String, val color: Color, val onClick: () -> Unit)
