/*
 * Declares the app's one font family from four bundled font files and builds every text style
 * through a single helper. As a result, every style uses that family and sets its size and letter
 * spacing in sp. Material's Typography fills only five slots from the helper; all other text reads
 * the named styles in SplittoType.
 */
package com.velvoza.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velvoza.app.R

/** Plus Jakarta Sans in the four weights the app ships. */
val PlusJakartaSans = FontFamily(
    Font(R.font.plus_jakarta_sans_regular, FontWeight.Normal),
    Font(R.font.plus_jakarta_sans_semibold, FontWeight.SemiBold),
    Font(R.font.plus_jakarta_sans_bold, FontWeight.Bold),
    Font(R.font.plus_jakarta_sans_extrabold, FontWeight.ExtraBold),
)

/**
 * Both the size and the spacing become sp. The default spacing of 0.0 gives 0.sp. For example,
 * style(11, Bold, 0.8) yields 11 sp bold text with 0.8 sp of tracking.
 */
private fun style(size: Int, weight: FontWeight = FontWeight.Normal, spacing: Double = 0.0) =
    TextStyle(fontFamily = PlusJakartaSans, fontSize = size.sp, fontWeight = weight, letterSpacing = spacing.sp)

/** Material typography for the few places that read MaterialTheme.typography. */
val typography = Typography(
    bodyLarge = style(16),
    bodyMedium = style(14),
    bodySmall = style(12),
    labelMedium = style(12, FontWeight.SemiBold),
    labelSmall = style(11, FontWeight.SemiBold),
)

/** The app's text styles, read as SplittoType.x or SplittoTheme.type.x. */
object SplittoType {
    // Several roles share identical values. fieldLabel, balanceLegend, categoryChip and
    // directionLabel are all 12 sp SemiBold, and chipSmall matches labelSmall. Since each is a
    // separate val, changing one leaves the others as they are.
    val meta = style(12)
    val cardName = style(16, FontWeight.SemiBold)
    val txName = style(15, FontWeight.SemiBold)
    val chipSmall = style(11, FontWeight.SemiBold)
    val fieldLabel = style(12, FontWeight.SemiBold)
    val cardAmount = style(16, FontWeight.Bold)
    val sheetTitle = style(20, FontWeight.Bold)
    val balanceLegend = style(12, FontWeight.SemiBold)
    // This is the only style with extra letter spacing, and it suits the upper-case section tags.
    val labelUpper = style(11, FontWeight.Bold, 0.8)
    val btnLabel = style(15, FontWeight.Bold)
    val categoryChip = style(12, FontWeight.SemiBold)
    val detailButton = style(13, FontWeight.SemiBold)
    val filterChip = style(13, FontWeight.SemiBold)
    val profileName = style(22, FontWeight.Bold)
    val sheetButton = style(15, FontWeight.Bold)
    // This is the only style that uses the ExtraBold font file.
    val heroAmount = style(34, FontWeight.ExtraBold)
    val bodyMedium = style(14)
    val directionLabel = style(12, FontWeight.SemiBold)
    val topBarTitle = style(18, FontWeight.Bold)
}
