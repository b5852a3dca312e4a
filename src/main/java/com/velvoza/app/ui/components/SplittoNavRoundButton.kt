package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvoza.app.ui.theme.SplittoTheme

import dev.chrisbanes.haze.HazeState

/** Circular nav button sized to [navBarPillHeight]. On a light background it is a shadowed
 *  brand-green disc; on a dark one a blurred pill with a thin border. The icon is white unless
 *  the spec gives a tint, and a positive badge count is shown in a coral badge at the top end. */
@Composable
fun SplittoNavRoundButton(
    spec: FabSpec,
    modifier: Modifier = Modifier,
    hazeState: HazeState? = null
) {
    // Light means background luminance of at least 0.5; anything darker takes the blurred branch.
    val c = SplittoTheme.colors
    // Light surface: solid brand-green circle with a shadow.
    // Dark surface: blurred pill with a thin border.
    val surfaceModifier = if (MaterialTheme.colorScheme.background.luminance() >= 0.5f) {
        // Shadow comes before clip so it draws outside the circle; clip keeps the fill and ripple
        // round.
        Modifier
            .size(navBarPillHeight)
            .shadow(6.dp, CircleShape)
            .clip(CircleShape)
            .background(c.brandGreen, CircleShape)
    } else {
        Modifier
            .size(navBarPillHeight)
            .navPillBlur(hazeState, CircleShape)
            .border(1.dp, c.lineSheet, CircleShape)
    }

    // The caller's modifier goes first so it wraps the whole surface; clickable comes last, so
    // touches and ripple stay in the sized circle.
    Box(modifier = modifier.then(surfaceModifier).clickable(onClick = spec.onClick), contentAlignment = Alignment.Center) {
        // A null tint falls back to white.
        Icon(spec.icon, contentDescription = spec.contentDescription, modifier = Modifier.size(26.dp), tint = spec.tint ?: Color.White)

        // A null, zero or negative count shows no badge. The 20 dp minimum keeps one digit
        // circular; longer counts like 128 widen it into a pill.
        spec.badgeCount?.takeIf { it > 0 }?.let { count ->
            Box(modifier = Modifier
                .align(Alignment.TopEnd)
                .defaultMinSize(minWidth = 20.dp, minHeight = 20.dp)
                .clip(CircleShape)
                .background(c.brandCoral)
                .padding(horizontal = 5.dp), contentAlignment = Alignment.Center) {
                Text(text = count.toString(), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
