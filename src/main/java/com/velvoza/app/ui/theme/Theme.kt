/*
 * Builds the app's Material 3 theme from a ThemePreference. The preference resolves to a single
 * dark-or-light flag, and that flag picks both the Material color scheme and the matching
 * SplittoColors palette. The content is then wrapped in MaterialTheme and composition locals that
 * supply the brand-green ripple and that palette. Both schemes share brandGreen for primary and
 * secondary and negativeCoral for error.
 */
package com.velvoza.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Roles not mapped here keep the Material dark defaults.
 */
private val VelvozaDarkColorScheme =
    darkColorScheme(
        // Primary — green brand + accent
        primary = brandGreen,
        onPrimary = onBrandGreen,
        // Secondary = primary
        secondary = brandGreen,
        onSecondary = onBrandGreen,
        // Backgrounds
        background = background,
        onBackground = textPrimary,
        surface = surface,
        onSurface = textPrimary,
        surfaceVariant = surfaceVariant,
        onSurfaceVariant = textSecondary,
        // Error
        error = negativeCoral,
        onError = onBrandGreen,
        // Outline
        outline = borderSubtle,
    )

// Roles not mapped here keep the Material light defaults.
private val VelvozaLightColorScheme =
    lightColorScheme(
        primary = brandGreen,
        onPrimary = onBrandGreen,
        secondary = brandGreen,
        onSecondary = onBrandGreen,
        background = lightBackground,
        onBackground = lightTextPrimary,
        surface = lightSurface,
        onSurface = lightTextPrimary,
        surfaceVariant = lightSurfaceVariant,
        onSurfaceVariant = lightTextSecondary,
        error = negativeCoral,
        onError = onBrandGreen,
        outline = lightBorderSubtle,
    )

/** Brand-green ripple with the default ripple alpha. */
private val VelvozaRipple =
    RippleConfiguration(
        color = brandGreen,
    )

@Composable
fun VelvozaTheme(
    // Defaults to DARK rather than SYSTEM.
    themePreference: ThemePreference = ThemePreference.DARK,
    content: @Composable () -> Unit,
) {
    // Every enum entry is handled, so the when needs no else branch.
    val isDark =
        when (themePreference) {
            // The device setting is read during composition, so a SYSTEM preference follows it
            // whenever this recomposes.
            ThemePreference.SYSTEM -> isSystemInDarkTheme()
            ThemePreference.LIGHT -> false
            ThemePreference.DARK -> true
        }

    val colorScheme = if (isDark) VelvozaDarkColorScheme else VelvozaLightColorScheme
    // Chosen from the same flag as colorScheme so the Material roles and LocalSplittoColors always
    // describe the same mode.
    val splittoColors = if (isDark) DarkSplittoColors else LightSplittoColors

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
    ) {
        // Provided inside MaterialTheme so every composable in content sees these values.
        CompositionLocalProvider(
            LocalRippleConfiguration provides VelvozaRipple,
            LocalSplittoColors provides splittoColors,
            content = content,
        )
    }
}
