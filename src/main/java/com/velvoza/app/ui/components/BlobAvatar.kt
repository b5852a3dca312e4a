/*
 * Draws an avatar from three layers: a fixed blob outline filled with a diagonal gradient, a white
 * highlight, and centered initials. The fill color is derived from a seed string on every
 * composition. fnv1a and then fmix turn the seed into an int. BlobAvatar reads slices of that int
 * through floorMod to choose a palette hue, a hue jitter and a saturation step, and hsv turns
 * those into colors.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.ui.theme.SplittoType

// Single organic blob outline (viewBox 0 0 100 100), used as the avatar shape.
private const val BLOB01_PATH =
    "M47 0 C76 0 100 18 100 41 C100 73 71 100 37 100 C17 100 0 77 0 48 C0 22 21 0 47 0 Z"

// Curated hue palette the seed hash picks from.
private val BLOB_HUES =
    floatArrayOf(210f, 198f, 185f, 168f, 150f, 132f, 108f, 84f, 55f, 44f, 32f, 18f, 8f, 340f, 322f, 305f, 285f, 262f, 238f)

/**
 * Hue is in degrees and s and v are in 0..1, converted through the platform's HSVToColor.
 */
private fun hsv(hue: Float, s: Float, v: Float): Color =
    Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, s, v)))

/**
 * Stable color per seed key: the key hashes into a curated hue (± a small
 * offset for variety), then saturation/value step by a second hash slot so
 * neighbouring avatars stay distinguishable. Deterministic - no stored field.
 */
@Composable
fun BlobAvatar(seedKey: String, initials: String, size: Dp, modifier: Modifier = Modifier) {
    // The hash is recomputed only when seedKey changes, while the path has no key and is parsed
    // once per composable instance.
    val hash = remember(seedKey) { fmix(fnv1a(seedKey)) }
    val path = remember { PathParser().parsePathString(BLOB01_PATH).toPath() }

    // ushr keeps shifted values non-negative, and 0..10 becomes -5..+5 degrees below.
    val hueJitter = floorMod(hash ushr 20, 11)
    // Adding 360 before % keeps the hue in 0..360, e.g. palette hue 8 with jitter -5 gives 3.
    val baseHue = (BLOB_HUES[floorMod(hash, BLOB_HUES.size)] + (hueJitter - 5) + 360f) % 360f
    // Slots 0, 1 and 2 give saturation 0.86, 0.77, 0.68 and value 0.98, 0.92, 0.86.
    val satSlot = floorMod(hash ushr 12, 3).toFloat()

    val s = 0.86f - 0.09f * satSlot
    val v = 0.98f - satSlot * 0.06f

    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(size)) {
            // The drawing uses 0..100 units, so scaling by the shorter side fits it, e.g. a 48 px
            // canvas scales by 0.48.
            val scaleFactor = this.size.minDimension / 100f
            scale(scaleFactor, scaleFactor, pivot = Offset.Zero) {
                val base = hsv(baseHue, s, v)
                // The light end of the gradient has 0.34 less saturation, floored at 0.28, at full
                // brightness.
                val gradA = hsv(baseHue, (s - 0.34f).coerceAtLeast(0.28f), 1f)
                drawPath(
                    path = path,
                    brush = Brush.linearGradient(
                        colors = listOf(gradA, base),
                        start = Offset(0f, 0f),
                        end = Offset(100f, 100f),
                    ),
                )
                // Soft highlight in the upper-left of the blob.
                drawOval(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.50f),
                            Color.White.copy(alpha = 0.0f),
                        ),
                        center = Offset(36f, 30f),
                        radius = 30f,
                    ),
                    topLeft = Offset(8f, 6f),
                    size = Size(56f, 46f),
                )
            }
        }
        // Text size follows the dp number, e.g. 40 dp gives 18.4 sp.
        Text(
            text = initials,
            color = Color.White,
            style = SplittoType.cardName.copy(
                fontSize = (0.46f * size.value).sp,
                fontWeight = FontWeight.ExtraBold,
                shadow = Shadow(color = Color.Black.copy(alpha = 0.20f), offset = Offset(0f, 1f), blurRadius = 2f),
            ),
        )
    }
}

// FNV-1a hash over the string's UTF-16 chars.
private fun fnv1a(s: String): Int {
    var h = -2128831035
    run { var i = 0; val len = s.length; while (i < len) { h = h xor s[i].code; h *= 16777619; i++ } }
    return h
}

/**
 * Shift-xor-multiply rounds spread every input bit across the int, so the low bits read by
 * floorMod change even between similar seeds.
 */
private fun fmix(x0: Int): Int {
    var x = x0
    x = x xor (x ushr 16); x *= -2048144789
    x = x xor (x ushr 13); x *= -1028477387
    x = x xor (x ushr 16)
    return x
}

/**
 * For a = -7 and n = 3 this gives 2, where plain % gives -1.
 */
private fun floorMod(a: Int, n: Int): Int = ((a % n) + n) % n
