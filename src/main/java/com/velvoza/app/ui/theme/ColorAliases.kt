package com.velvoza.app.ui.theme

// Lower-case names that the Material colour schemes and older call sites read; a file of their
// own, since beside Color.kt their JVM getters would clash.
val background = Background
val surface = Surface
val surfaceVariant = SurfaceVariant
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val brandGreen = BrandGreen
val onBrandGreen = OnBrandGreen
val positiveGreen = PositiveGreen
val negativeCoral = NegativeCoral
val archiveAmber = ArchiveAmber
val borderSubtle = BorderSubtle
val lightBackground = LightBackground
val lightSurface = LightSurface
val lightSurfaceVariant = LightSurfaceVariant
val lightTextPrimary = LightTextPrimary
val lightTextSecondary = LightTextSecondary
val lightBorderSubtle = LightBorderSubtle
