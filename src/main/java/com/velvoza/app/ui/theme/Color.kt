package com.velvoza.app.ui.theme

import androidx.compose.ui.graphics.Color

// Backgrounds — dark, never pure black/white
val Background        = Color(0xFF0E151B)
val Surface           = Color(0xFF1E1E23)
val SurfaceVariant    = Color(0xFF26262B)

// Text — dark
val TextPrimary       = Color(0xFFFFFFFF)   // Pure white for primary headings
val TextSecondary     = Color(0xFF9A9AA2)   // Light grey for secondary text
val TextMuted         = Color(0xFF6E727A)   // Darker grey for muted text

// Semantics — used for meaning, not decoration
val BrandGreen        = Color(0xFF2BD167)
val OnBrandGreen      = Color(0xFF062B13)   // Dark green on brand green
val PositiveGreen     = Color(0xFF35C75F)
val NegativeCoral     = Color(0xFFFF8A78)
val ArchiveAmber      = Color(0xFFF2C94C)
val DangerRed         = Color(0xFFE23B3B)
/**
 * Alpha 0x14 (20/255, about 8%) white, so the border tints whatever surface lies beneath it.
 */
val BorderSubtle      = Color(0x14FFFFFF)

// ── Light theme palette ───────────────────────────────────────────────────────

val LightBackground     = Color(0xFFEEF0F3)
val LightSurface        = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFEBEEF1)
val LightTextPrimary    = Color(0xFF4A5560)
val LightTextSecondary  = Color(0xFF4A5560)
/**
 * Alpha 0x1F (31/255, about 12%) of a dark blue-grey; counterpart of BorderSubtle for light
 * surfaces.
 */
val LightBorderSubtle   = Color(0x1F1B2430)

// ── Status colours (theme-independent, use directly from Color.kt) ────────────

val StatusAdded     = Color(0xFFE0B341)
val StatusInvited   = Color(0xFF4F8DE0)
/**
 * Aliases BrandGreen, so recolouring the brand also recolours this status.
 */
val StatusRegistered= BrandGreen
