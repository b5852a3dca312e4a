package com.velvoza.app.ui.components

import android.graphics.Matrix
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.imageResource
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme

/**
 * The currency-pattern PNG tiled behind the content at a low, theme-dependent opacity and
 * masked so it fades out toward the top (and slightly at the bottom).
 *
 * @param alpha opacity for the dark theme
 * @param alphaLight opacity for the light theme
 * @param scale pattern down-scale (smaller = denser repeat).
 * @param topClear fraction of the height at the top that stays clear
 * @param topFeather height (fraction) of the fade in below [topClear]; 0 = hard edge at the fade start
 * @param bottomFeather height (fraction) of the fade out ending at 1.0
 */
@Composable
fun Modifier.currencyPatternBackground(
    alpha: Float = 0.015f,
    alphaLight: Float = 0.020f,
    scale: Float = 0.52f,
    topClear: Float = 0.00f,
    topFeather: Float = 0.10f,
    bottomFeather: Float = 0.16f,
): Modifier {
    val image = ImageBitmap.imageResource(R.drawable.currency_pattern)
    // The theme counts as dark when its background luminance is below 0.5. This choice picks both
    // the tint and the opacity.
    val isDark = SplittoTheme.colors.bg.luminance() < 0.5f
    val tint = if (isDark) Color.White else Color(0xFF1B2027)
    val a = if (isDark) alpha else alphaLight

    // Keyed only on image and scale, because tint and alpha are applied per draw rather than baked
    // into the shader.
    val brush = remember(image, scale) {
        val shader = ImageShader(image, TileMode.Repeated, TileMode.Repeated).apply {
            // At scale 0.52, a 200 px tile repeats every 104 px.
            setLocalMatrix(Matrix().apply { setScale(scale, scale) })
        }
        ShaderBrush(shader)
    }

    return this.drawWithContent {
        // A separate layer keeps DstIn trimming only the pattern, not what the parent drew beneath
        // it.
        drawIntoCanvas { canvas ->
            canvas.saveLayer(Rect(0f, 0f, size.width, size.height), Paint())
            // Pattern tiled & tinted, at reduced alpha.
            drawRect(brush = brush, alpha = a, colorFilter = ColorFilter.tint(tint))
            // Mask it out toward the top/bottom over the height. Clamp positions to be
            // non-decreasing so the gradient is always valid.
            val bottomT = 1f - bottomFeather
            // With the defaults, the fade runs from 0 to 0.10 and the solid band from 0.10 to
            // 0.84.
            val fadeBotT = (topClear + topFeather).coerceAtMost(bottomT - 1e-3f)
            drawRect(
                brush = Brush.verticalGradient(
                    0.00f to Color.Transparent,
                    topClear.coerceIn(0f, fadeBotT) to Color.Transparent,
                    fadeBotT to Color.Black,
                    bottomT to Color.Black,
                    1.00f to Color.Transparent,
                ),
                blendMode = BlendMode.DstIn,
            )
            canvas.restore()
        }
        // Content is drawn after restore, so it sits above the pattern and is never masked.
        drawContent()
    }
}
