/*
 * Provides two Compose header pieces. One is a 40dp icon button that can show a dot or a numeric
 * badge in its top-end corner. The other is a logo image picked by the brightness of the theme
 * background. Both read their colours from SplittoTheme.colors each time they compose and hold no
 * state of their own.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

@Composable
fun SplittoIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showDot: Boolean = false,
    badgeCount: Int = 0,
    contentDescription: String? = null,
    /** Uses a 15dp rounded shape instead of the theme's icon-button shape. */
    glass: Boolean = false,
    /** Uses the raised card colour for the background. */
    glassDarken: Boolean = false,
) {
    val c = SplittoTheme.colors
    // The same shape is passed to clip and border, so the 1dp outline follows the clipped edge
    // whichever shape is chosen.
    val shape = if (glass) RoundedCornerShape(15.dp) else SplittoShapes.iconButton
    val background = if (glassDarken) c.cardHi else c.card
    val border = c.line
    val tint = c.txt2
    // Clip comes before background and clickable, so the fill and the press ripple both stay
    // inside the shape.
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(shape)
            .background(background)
            .border(width = 1.dp, color = border, shape = shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(18.dp),
            tint = tint,
        )
        // The 7dp coral dot sits inside an 11dp circle of page background, which leaves a 2dp ring
        // of background colour between the dot and the button behind it.
        if (showDot) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(11.dp)
                    .clip(CircleShape)
                    .background(c.bg),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(c.brandCoral),
                )
            }
        }
        // Dot and badge are independent and both align TopEnd. If both are on, the badge is drawn
        // last, over the dot. A count of zero or below draws nothing.
        if (badgeCount > 0) {
            // The first background and 1.5dp padding form a ring around the green fill. The 16dp
            // minimum keeps a one-digit badge circular, while wider text stretches it into a pill,
            // with 4dp of padding on each side of the text.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(CircleShape)
                    .background(c.bg)
                    .padding(1.5.dp)
                    .defaultMinSize(minWidth = 16.dp, minHeight = 16.dp)
                    .clip(CircleShape)
                    .background(c.brandGreen)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Counts above 99 are capped: 150 shows "99+", while 99 shows "99".
                Text(
                    text = if (badgeCount > 99) "99+" else badgeCount.toString(),
                    color = c.onGreen,
                    fontWeight = FontWeight.ExtraBold,
                    style = SplittoType.chipSmall,
                )
            }
        }
    }
}

/** Theme-aware app wordmark. */
@Composable
fun Wordmark(modifier: Modifier = Modifier) {
    val c = SplittoTheme.colors
    // A background luminance below 0.5 picks logo_dark. For example, black (luminance 0) gives
    // logo_dark, and white (luminance 1) gives logo_light.
    val logo = if (c.bg.luminance() < 0.5f) R.drawable.logo_dark else R.drawable.logo_light
    // Only the height is fixed, at 38dp. ContentScale.Fit keeps the image's aspect ratio, so the
    // width follows from the drawable.
    Image(
        painter = painterResource(logo),
        contentDescription = stringResource(R.string.brand_name),
        modifier = modifier.height(38.dp),
        contentScale = ContentScale.Fit,
    )
}
