/*
 * Draws a round badge with a person icon whose colors show a friend's status. Each FriendStatus
 * picks a soft background and a stronger foreground from the theme palette.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.ui.theme.SplittoTheme

@Composable
fun PersonBadge(
    status: FriendStatus,
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
) {
    val colors = SplittoTheme.colors
    // The when is an exhaustive expression with no else branch, so adding a FriendStatus value
    // will not compile until it gets a color pair here.
    val (bgColor, fgColor) = when (status) {
        FriendStatus.REGISTERED -> colors.greenSoft to colors.green
        FriendStatus.INVITED -> colors.blueSoft to colors.blue
        FriendStatus.ADDED -> colors.amberSoft to colors.amber
    }
    // The clip comes before the background, so the fill is limited to the circle instead of the
    // square bounds.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(bgColor),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is scaled to 55% of the badge, so the default 20.dp gives 11.dp. A null
        // description marks it as decorative.
        Icon(
            imageVector = Icons.Outlined.Person,
            contentDescription = null,
            modifier = Modifier.size(size * 0.55f),
            tint = fgColor,
        )
    }
}
