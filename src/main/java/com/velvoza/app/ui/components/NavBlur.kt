package com.velvoza.app.ui.components

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoTheme
import dev.chrisbanes.haze.HazeEffectScope
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/** The shared nav-bar tint alpha for the frosted blur; more opaque below API 31. */
@Composable
@ReadOnlyComposable
fun navBlurTintAlpha(): Float =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 0.83f else 0.97f

/**
 * The frosted blur for one nav pill: blurs the content behind it against [hazeState] with a
 * 20dp radius over the theme `bg`, tinted with `navBar` at [navBlurTintAlpha].
 * With no [hazeState] the pill gets a plain `navBar` background.
 */
@Composable
fun Modifier.navPillBlur(hazeState: HazeState?, shape: Shape): Modifier {
    val colors = SplittoTheme.colors
    if (hazeState == null) return this.clip(shape).background(colors.navBar)
    val tintAlpha = navBlurTintAlpha()
    // Stable lambda (keyed on the only inputs it captures) so the hazeEffect node isn't
    // recreated on every recomposition.
    val effect = remember(colors, tintAlpha) {
        { s: HazeEffectScope ->
            s.blurRadius = 20.dp
            s.backgroundColor = colors.bg
            s.tints = listOf(HazeTint(colors.navBar.copy(alpha = tintAlpha)))
        }
    }
    // Clipping before hazeEffect keeps the blur inside the pill shape, matching the
    // plain-background path.
    return this.clip(shape).hazeEffect(hazeState, block = effect)
}

/**
 * The frosted strip the nav pills float over: a full-width Box covering the navigation-bar
 * inset, the pill area and an extra band above, blurred against [hazeState] and faded in
 * across that extra top band. Draws nothing without a [hazeState].
 */
@Composable
fun NavBlurBand(hazeState: HazeState?, modifier: Modifier = Modifier) {
    if (hazeState == null) return
    val colors = SplittoTheme.colors
    // This is the bottom navigation-bar inset plus a 12dp gap plus the pill height.
    val navH = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 12.dp + navBarPillHeight
    val extraTop = 40.dp
    val total = navH + extraTop
    // Stable hazeEffect lambda, same as in [navPillBlur], also keyed on the fade split.
    val tintAlpha = navBlurTintAlpha()
    // Dp divided by Dp gives a plain Float fraction; e.g. navH 80dp gives total 120dp and splitF
    // 40/120 ≈ 0.33.
    val splitF = extraTop / total
    // splitF is a key because the mask captures it; a changed inset changes total, so the lambda
    // must be rebuilt.
    val effect = remember(colors, tintAlpha, splitF) {
        { s: HazeEffectScope ->
            s.blurRadius = 20.dp
            s.backgroundColor = colors.bg
            s.tints = listOf(HazeTint(colors.navBar.copy(alpha = tintAlpha)))
            // Fade in across the extra top band, then fully opaque down to the bottom.
            s.mask = Brush.verticalGradient(
                0f to Color.Transparent, splitF to Color.Black, 1f to Color.Black,
            )
        }
    }
    // The height must be the same total that splitF was derived from, so the mask's opaque stop
    // lands at the bottom of the extra band.
    Box(modifier.fillMaxWidth().height(total).hazeEffect(hazeState, block = effect))
}
