/*
 * Picks a font size for one string so that it fits the width its parent gives it, then draws that
 * string once at that size. BoxWithConstraints supplies the width, a TextMeasurer tries candidate
 * sizes against it, and the result is cached until the text, font settings, size bounds or width
 * change.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Text that shrinks its font to fit on a single line within the
 * measured width. Measures with a single-line, non-wrapping [TextMeasurer] pass
 * and picks the largest size in [minFontSize]..[maxFontSize] (stepping by
 * [stepSize]) that fits, falling back to [minFontSize]; anything still too wide
 * is ellipsized.
 */
@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    minFontSize: TextUnit = 8.sp,
    maxFontSize: TextUnit = 14.sp,
    maxLines: Int = 1,
    softWrap: Boolean = false,
    textAlign: TextAlign? = null,
    stepSize: TextUnit = 0.5.sp
) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current

    BoxWithConstraints(modifier = modifier) {
        val available = maxWidth
        // When the width is unbounded, as in a horizontally scrolling parent, nothing can be
        // measured against it, so the largest size is used as is.
        val resolvedSize = if (available == Dp.Infinity) {
            maxFontSize
        } else {
            val availablePx = with(density) { available.toPx() }
            remember(
                text,
                style.fontFamily,
                style.fontWeight,
                style.letterSpacing,
                maxFontSize,
                minFontSize,
                availablePx,
                measurer
            ) {
                // The search starts at the minimum, so if no candidate fits, the result stays at
                // the minimum.
                var chosen = minFontSize.value
                var size = maxFontSize.value
                // A zero step would never lower the size and a negative one would raise it, so
                // either falls back to 0.5.
                val step = if (stepSize.value > 0f) stepSize.value else 0.5f
                // With 14sp, 8sp and step 0.5, the loop tries 14, 13.5 and so on down to 8, and
                // stops at the first size that fits.
                while (size >= chosen) {
                    val measured = measurer.measure(
                        text = AnnotatedString(text),
                        style = style.copy(fontSize = size.sp),
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Clip,
                        constraints = Constraints()
                    )
                    if (measured.size.width <= availablePx) {
                        chosen = size
                        break
                    }
                    size -= step
                }
                chosen.sp
            }
        }
        // Fits are only checked as a single line, while the caller's maxLines and softWrap still
        // apply when drawing.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            style = style.copy(fontSize = resolvedSize),
            color = color,
            maxLines = maxLines,
            softWrap = softWrap,
            overflow = TextOverflow.Ellipsis,
            textAlign = textAlign
        )
    }
}
