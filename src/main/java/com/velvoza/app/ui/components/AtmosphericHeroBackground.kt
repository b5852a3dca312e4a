package com.velvoza.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin
import kotlin.random.Random

/**
 * The hero "atmosphere": a mood-tinted vertical wash, two wide soft glows, drifting orbs and rising
 * currency bubbles. In light theme a fixed pale-blue palette replaces the mood palette. Animation is
 * driven by one `withFrameNanos` loop tracked as elapsed ms.
 *
 * Usage: draw this BEHIND the hero card and everything it hosts (stack inside a `Box`). It owns no
 * layout besides its band height — the caller positions content over it. The Canvas consumes no
 * pointer input, so touches fall through to the card above.
 *
 * @param mood amount mood; the palette crossfades smoothly between moods over 600 ms.
 * @param modifier applied to the band.
 * @param heightDp band height.
 */
@Composable
fun AtmosphericHeroBackground(
    mood: HeroMood,
    modifier: Modifier = Modifier,
    heightDp: Dp = 440.dp,
) {
    // bg is also the wash end colour and the bottom fade target, so the band ends in the page
    // colour.
    val bg = MaterialTheme.colorScheme.background
    // A light background switches to the fixed light palette, whatever the mood.
    val isLight = bg.luminance() >= 0.5f
    // Light theme ignores mood for colours, but glowScale and evenScale below still follow the
    // mood.
    val palette = paletteFor(mood, isLight)

    // Crossfade every palette colour + the EVEN glow multiplier over 600 ms so a mood change (or
    // a theme toggle) eases rather than snapping.
    val spec = tween<Color>(600)
    val washTop by animateColorAsState(palette.washTop, spec, label = "washTop")
    val washMid by animateColorAsState(palette.washMid, spec, label = "washMid")
    val glowA by animateColorAsState(palette.glowA, spec, label = "glowA")
    val glowB by animateColorAsState(palette.glowB, spec, label = "glowB")
    val particleMain by animateColorAsState(palette.particleMain, spec, label = "particleMain")
    val particleHi by animateColorAsState(palette.particleHi, spec, label = "particleHi")
    val particleGold by animateColorAsState(palette.particleGold, spec, label = "particleGold")
    // Only the glow scale eases; evenScale switches the bubble dimming at once.
    val glowScale by animateFloatAsState(
        if (mood == HeroMood.EVEN) 0.6f else 1f,
        tween(600),
        label = "glowScale",
    )
    val isCredit = mood == HeroMood.CREDIT
    // The EVEN mood dims the bubbles.
    val evenScale = if (mood == HeroMood.EVEN) 0.6f else 1f

    // Reused native paint for per-frame glyph drawing (avoids re-allocating paint objects per frame).
    val paint = remember {
        android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = android.graphics.Paint.Align.CENTER
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
    }
    // Seeded bubble set, built once; colours are looked up per frame from the animated palette.
    val bubbles = remember { buildBubbles() }

    // Elapsed ms since the first frame, taken from withFrameNanos frame times (no wall clock).
    var elapsedMs by remember { mutableStateOf(0f) }
    LaunchedEffect(Unit) {
        // The first frame time becomes the origin, so elapsedMs stays 0 until the second frame.
        val start = withFrameNanos { it }
        while (true) {
            // Each frame writes state that is read only inside the Canvas draw block, so frames
            // redraw the band without recomposing it.
            withFrameNanos { now -> elapsedMs = (now - start) / 1_000_000f }
        }
    }

    Canvas(
        modifier
            .fillMaxWidth()
            .height(heightDp),
    ) {
        // Read once so every bubble in a frame uses the same time.
        val t = elapsedMs
        val w = size.width
        val h = size.height
        // 1. Vertical wash from the palette colours into the page background.
        drawRect(
            brush = Brush.verticalGradient(
                colorStops = arrayOf(
                    0.00f to washTop,
                    0.50f to washMid,
                    1.00f to bg,
                ),
                startY = 0f,
                endY = h,
            ),
        )

        // 2. Two wide soft glows: glowA from above the top right, glowB from the left edge.
        val glowACenter = Offset(0.8f * w, h * -0.1f)
        // The gradient reaches zero alpha at 55 % of the radius, so the visible glow spans about
        // 0.66 × width.
        val glowARadius = w * 1.2f
        // In EVEN mood the 0.14 alpha becomes 0.14 × 0.6 = 0.084.
        val glowAAlpha = (if (isCredit) 0.13f else 0.14f) * glowScale
        drawCircle(
            brush = Brush.radialGradient(
                0f to glowA.copy(alpha = glowAAlpha),
                0.55f to glowA.copy(alpha = 0f),
                center = glowACenter,
                radius = glowARadius,
            ),
            radius = glowARadius,
            center = glowACenter,
        )
        // Centred on the left edge, so only its right half lands on the canvas.
        val glowBCenter = Offset(w * 0f, h * 0.1f)
        val glowBRadius = w * 1.0f
        val glowBAlpha = (if (isCredit) 0.07f else 0.08f) * glowScale
        drawCircle(
            brush = Brush.radialGradient(
                0f to glowB.copy(alpha = glowBAlpha),
                0.5f to glowB.copy(alpha = 0f),
                center = glowBCenter,
                radius = glowBRadius,
            ),
            radius = glowBRadius,
            center = glowBCenter,
        )

        // 3. Ambient orbs — soft, blur-free radial blobs placed in a 390-wide design space.
        for (orb in listOf(
            OrbRow(330f, 40f, 46f, glowA, 0.16f),
            OrbRow(60f, 110f, 40f, glowB, 0.12f),
            OrbRow(220f, 170f, 52f, glowA, 0.09f),
            OrbRow(370f, 210f, 38f, particleMain, 0.09f),
            OrbRow(140f, 66f, 34f, particleHi, 0.08f),
            OrbRow(280f, 140f, 30f, glowB, 0.08f),
        )) {
            // x scales with width: cx 330 on a 780 px canvas gives 660 px; y stays a fixed dp from
            // the top.
            drawOrb(
                center = pxOf(orb.cx, orb.cy),
                radius = rpx(orb.r),
                main = orb.main,
                alpha = (orb.a * glowScale).coerceIn(0f, 1f),
            )
        }

        // 4. Rising currency bubbles — cycle up from the bottom fade band, sway sinusoidally, fade in
        //    over first 14% of cycle, out over last 32%.
        val fadeStartY = h - bottomFadeDp.toPx() // bubbles sit above the feathered fade
        for (b in bubbles) {
            // One cycle per PERIOD_MS, scaled by the bubble's speed.
            val cyc = t / PERIOD_MS * b.speed + b.phaseOffset
            val frac = cyc.frac()
            // radiusDp runs 2 to 5.5, so the glyph text size runs 9 to 24.75 dp.
            val diameter = rpx(b.radiusDp * GLYPH_SIZE_FACTOR)
            // Rise from the top of the fade band to just above the canvas top, then re-emerge.
            val y = lerp(fadeStartY, -diameter, frac)
            // One full sine period per cycle gives the same sway offset at frac 0 and 1, so x does
            // not jump on wrap.
            val x = b.baseXFraction * w + rpx(b.swayAmpDp) * sin(2f * PI.toFloat() * frac + b.swayPhase)
            // Total opacity = fade × baseAlpha × mood scale × theme glyph scale.
            val fadeIn = smoothstep(0f, 0.14f, frac)
            // Full opacity holds between 14 % and 68 % of the cycle.
            val fadeOut = 1f - smoothstep(0.68f, 1f, frac)
            val glyphScale = if (isLight) GLYPH_ALPHA_SCALE else GLYPH_ALPHA_SCALE_DARK
            // With baseAlpha 0.5, full fade, non-EVEN mood and dark theme, a = 0.5 × 0.32 = 0.16.
            val a = (b.baseAlpha * fadeIn * fadeOut * evenScale * glyphScale).coerceIn(0f, 1f)
            // Fully faded bubbles at either cycle end skip both the halo and the text draw.
            if (a <= 0f) continue
            val main = when (b.colorIndex) {
                0 -> particleMain
                1 -> particleGold
                else -> particleHi
            }
            // Halo: soft radial blob behind the glyph.
            val haloR = HALO_RADIUS_FACTOR * diameter
            drawCircle(
                brush = Brush.radialGradient(
                    0f to main.copy(alpha = (a * HALO_ALPHA_SCALE).coerceIn(0f, 1f)),
                    1f to main.copy(alpha = 0f),
                    center = Offset(x, y),
                    radius = haloR,
                ),
                radius = haloR,
                center = Offset(x, y),
            )
            // Glyph: plain fill on light; on dark a transparent fill with a coloured shadow layer,
            // so only the glow shows.
            paint.textSize = diameter
            val glyphColor = main.copy(alpha = a).toArgb()
            if (isLight) {
                // The paint is shared across frames, so a shadow set in dark theme would otherwise
                // stay after a switch to light.
                paint.clearShadowLayer()
                paint.color = glyphColor
            } else {
                // The transparent fill leaves the shadow in glyphColor as the only visible mark.
                paint.color = android.graphics.Color.TRANSPARENT // no fill — shadow only
                paint.setShadowLayer(diameter * GLYPH_BLUR_FACTOR, 0f, 0f, glyphColor)
            }
            // Vertical centring from the font metrics, not a naive +half-size.
            val fm = paint.fontMetrics
            // ascent is negative and descent positive, so (ascent + descent) / 2 is the glyph box
            // midpoint relative to the baseline; subtracting it centres the glyph on y.
            val baseline = y - (fm.ascent + fm.descent) / 2f
            drawIntoCanvas { canvas ->
                canvas.nativeCanvas.drawText(b.symbol, x, baseline, paint)
            }
        }

        // 5. Bottom band fade — feathers the band into the page ground so it never draws a visible box.
        drawRect(
            brush = Brush.verticalGradient(
                0f to bg.copy(alpha = 0f),
                0.5f to bg.copy(alpha = 0.65f),
                1f to bg,
                startY = h - bottomFadeDp.toPx(),
                endY = h,
            ),
        )
    }
}

// ── Private data ──────────────────────────────────────────────────────────────────────────────────

private data class OrbRow(val cx: Float, val cy: Float, val r: Float, val main: Color, val a: Float)

// ── Private DrawScope helpers ─────────────────────────────────────────────────────────────────────

/**
 * Resolve a design-space (390×P) coordinate pair into a canvas-space [Offset].
 * Horizontal coordinates scale by width; vertical pass straight through as dp→px (the hero height
 * varies, so the design is anchored to the top).
 */
private fun DrawScope.pxOf(cx: Float, cy: Float): Offset =
    Offset(cx / 390f * size.width, cy.dp.toPx())

/** Convert a scalar dp to px. Used for bubble radius, sway amplitude and orb radius. */
private fun DrawScope.rpx(dp: Float): Float = dp.dp.toPx()

/** Fractional part — `cyc.frac()` returns `cyc - floor(cyc)`, stays in [0, 1) for all inputs. */
private fun Float.frac(): Float = this - floor(this)

/** Hermite ease-in/out. Maps [0, 1] → [0, 1] with zero derivative at both ends. */
private fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
    /**
     * Requires edge0 < edge1; both callers pass increasing edges. smoothstep(0, 0.14, 0.07) gives
     * t = 0.5 and returns 0.5.
     */
    val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
    return t * t * (3f - 2f * t)
}

/**
 * Unclamped; here t always comes from frac, so it stays in [0, 1).
 */
private fun lerp(a: Float, b: Float, t: Float) = a + (b - a) * t

/** Draw one ambient orb: radial gradient that holds full alpha until 40 % radius, then fades out. */
private fun DrawScope.drawOrb(center: Offset, radius: Float, main: Color, alpha: Float) {
    // Zero radius or alpha would draw nothing, so the gradient is not built.
    if (radius <= 0f || alpha <= 0f) return
    drawCircle(
        brush = Brush.radialGradient(
            0.0f to main.copy(alpha = alpha),
            0.4f to main.copy(alpha = alpha),
            1.0f to main.copy(alpha = 0f),
            center = center,
            radius = radius,
        ),
        radius = radius,
        center = center,
    )
}

/** The currency glyphs a bubble may carry. */
private val CURRENCY_SYMBOLS = listOf("\u20ac", "$", "\u00a5", "\u00a3")

/**
 * Each bubble is seeded by its index, so changing the count adds or drops bubbles without moving
 * the rest.
 */
private const val BUBBLE_COUNT = 18
// Bubble glyph opacity on a light background, and on a dark one.
private const val GLYPH_ALPHA_SCALE = 0.5f
private const val GLYPH_ALPHA_SCALE_DARK = 0.32f
// Shadow (glow) radius relative to the glyph size.
private const val GLYPH_BLUR_FACTOR = 0.06f
// Glyph size relative to the bubble radius.
private const val GLYPH_SIZE_FACTOR = 4.5f
private const val HALO_ALPHA_SCALE = 0.55f
private const val HALO_RADIUS_FACTOR = 0.6f
// Base duration of one bubble rise.
private const val PERIOD_MS = 15000f
// Height of the bottom fade so the band feathers into the page ground (no hard edge / visible box).
private val bottomFadeDp: Dp = 220.dp

// Fixed palette used whenever the theme background is light.
private val LightBluePalette = HeroPalette(
    washTop = Color(0xFFD8E2F2), washMid = Color(0xFFE3EAF4),
    glowA = Color(0xFF93B8F0), glowB = Color(0xFFAEC8EC),
    particleMain = Color(0xFF6E9BFF), particleHi = Color(0xFFAFC9FF), particleGold = Color(0xFF7EC0E8),
)

/**
 * The light check comes first, so mood never reaches the light palette.
 */
private fun paletteFor(mood: HeroMood, light: Boolean): HeroPalette {
    if (light) return LightBluePalette
    return when (mood) {
        HeroMood.DEBT -> HeroPalette(
            washTop = Color(0xFF16100E), washMid = Color(0xFF121010),
            glowA = Color(0xFFFF8A6E), glowB = Color(0xFFE0A93B),
            particleMain = Color(0xFFFF9E87), particleHi = Color(0xFFFFC2AE), particleGold = Color(0xFFF4CB7E),
        )
        HeroMood.CREDIT -> HeroPalette(
            washTop = Color(0xFF0C1410), washMid = Color(0xFF0C1210),
            glowA = Color(0xFF35C75F), glowB = Color(0xFF1C7A54),
            particleMain = Color(0xFF5FE389), particleHi = Color(0xFFB8F2CC), particleGold = Color(0xFF8FEAB0),
        )
        HeroMood.EVEN -> HeroPalette(
            washTop = Color(0xFF101312), washMid = Color(0xFF0E1110),
            glowA = Color(0xFF9AA29D), glowB = Color(0xFF6A716D),
            particleMain = Color(0xFFC4CCC7), particleHi = Color(0xFFE8EDEA), particleGold = Color(0xFF9AA29D),
        )
    }
}

// ── Bubble data ───────────────────────────────────────────────────────────────────────────────────

/** Builds the bubble set; each bubble is seeded by its index, so the layout is the same every time. */
private fun buildBubbles(): List<Bubble> = List(BUBBLE_COUNT) { i ->
    val rnd = Random(i)
    // The order of the rnd calls fixes every bubble's values; reordering them changes the whole
    // layout. i % 3 cycles colours through main, gold and hi.
    Bubble(
        rnd.nextFloat() * 0.88f + 0.06f,      // horizontal base position, fraction of width
        rnd.nextFloat() * 3.5f + 2f,          // radius in dp
        rnd.nextFloat() * 0.45f + 0.3f,       // base alpha
        if (rnd.nextBoolean()) 2 else 1,      // speed
        rnd.nextFloat(),                      // phase offset, fraction of a cycle
        rnd.nextFloat() * 7f + 3f,            // sway amplitude in dp
        rnd.nextFloat() * 2f * PI.toFloat(),  // sway phase in radians
        i % 3,                                // colour index
        CURRENCY_SYMBOLS[rnd.nextInt(CURRENCY_SYMBOLS.size)],
    )
}
