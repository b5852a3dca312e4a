/*
 * Defines the app's dark and light colour palettes as instances of one immutable slot class. It
 * exposes the active palette through a static composition local, which falls back to the dark
 * palette. SplittoColors takes every slot positionally, so each palette's argument order must
 * match the constructor's declaration order.
 */
package com.velvoza.app.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Dark palette. Each soft slot is the matching accent at 13 to 18 percent alpha, so tints follow
 * the accents. greySoft and chipGrey share one translucent white. The four brand slots from
 * brandGreen to onGreen match the light palette, and statusRegistered reuses BrandGreen.
 */
val DarkSplittoColors = SplittoColors(
    Color(0xFF0E151B),
    Color(0xFF161B23),
    Color(0xFF2A313B),
    Color(0xFF161B23),
    Color(0xFF0E151B),
    Color(0xFF161B23),
    Color(0xFF04060A),
    Color(0xFF04060A),
    Color(0xFF181D22),
    Color(0xFF181D22),
    Color(0xFF0E1117),
    Color(0xFFF5F7FA),
    Color(0xFF9CA3AF),
    Color(0xFF5E666D),
    BrandGreen,
    Color(0xFFFF8A6E),
    Color(0xFFE0A93B),
    Color(0xFFA78BFA),
    Color(0xFF6E9BFF),
    Color(0xFF4FC6C0),
    BrandGreen.copy(alpha = 0.13f),
    Color(0xFFFF8A6E).copy(alpha = 0.13f),
    Color(0xFFE0A93B).copy(alpha = 0.18f),
    Color(0xFFA78BFA).copy(alpha = 0.14f),
    Color(0xFF6E9BFF).copy(alpha = 0.14f),
    Color(0xFF4FC6C0).copy(alpha = 0.14f),
    Color.White.copy(alpha = 0.07f),
    Color.White.copy(alpha = 0.07f),
    BrandGreen,
    Color(0xFF2BB551),
    Color(0xFFFF8A6E),
    OnBrandGreen,
    StatusAdded,
    StatusInvited,
    BrandGreen,
)

/**
 * Light palette, also passed positionally, so inserting or dropping an argument shifts every later
 * slot. The neutral tints line, lineSheet, greySoft and chipGrey are one ink colour at 5 to 12
 * percent alpha. The three status slots are literals equal to the amber accent, the blue accent
 * and the base of greenSoft.
 */
val LightSplittoColors = SplittoColors(
    Color(0xFFEEF0F3),
    Color(0xFFFFFFFF),
    Color(0xFFEEF0F3),
    Color(0xFFFFFFFF),
    Color(0xFFEBEEF1),
    Color(0xFFFFFFFF),
    Color(0xFFE4E6EA),
    Color(0xFFE2E4E8),
    Color(0xFF1B2430).copy(alpha = 0.1f),
    Color(0xFF1B2430).copy(alpha = 0.12f),
    Color.White.copy(alpha = 0.94f),
    Color(0xFF4A5560),
    Color(0xFF4A5560),
    Color(0xFF6B7580),
    Color(0xFF35C75F),
    Color(0xFFFF8A6E),
    Color(0xFFF2994A),
    Color(0xFF6D4DD8),
    Color(0xFF2E63D6),
    Color(0xFF0E7C77),
    Color(0xFF0E8A3C).copy(alpha = 0.12f),
    Color(0xFFD2452A).copy(alpha = 0.12f),
    Color(0xFFF2994A).copy(alpha = 0.16f),
    Color(0xFF6D4DD8).copy(alpha = 0.12f),
    Color(0xFF2E63D6).copy(alpha = 0.12f),
    Color(0xFF0E7C77).copy(alpha = 0.12f),
    Color(0xFF1B2430).copy(alpha = 0.05f),
    Color(0xFF1B2430).copy(alpha = 0.05f),
    BrandGreen,
    Color(0xFF2BB551),
    Color(0xFFFF8A6E),
    OnBrandGreen,
    Color(0xFFF2994A),
    Color(0xFF2E63D6),
    Color(0xFF0E8A3C),
)

// Falls back to the dark palette when no theme provides one.
val LocalSplittoColors: ProvidableCompositionLocal<SplittoColors> =
    staticCompositionLocalOf { DarkSplittoColors }

/** The app palette; both palettes above pass its 35 slots in this order. */
@Immutable
class SplittoColors(
    val bg: Color,
    val card: Color,
    val cardHi: Color,
    val sheet: Color,
    val field: Color,
    val cardElevated: Color,
    val behind: Color,
    val inset: Color,
    val line: Color,
    val lineSheet: Color,
    val navBar: Color,
    val txt: Color,
    val txt2: Color,
    val txt3: Color,
    val green: Color,
    val coral: Color,
    val amber: Color,
    val purple: Color,
    val blue: Color,
    val teal: Color,
    val greenSoft: Color,
    val coralSoft: Color,
    val amberSoft: Color,
    val purpleSoft: Color,
    val blueSoft: Color,
    val tealSoft: Color,
    val greySoft: Color,
    val chipGrey: Color,
    val brandGreen: Color,
    val brandGreenDark: Color,
    val brandCoral: Color,
    val onGreen: Color,
    val statusAdded: Color,
    val statusInvited: Color,
    val statusRegistered: Color,
)
