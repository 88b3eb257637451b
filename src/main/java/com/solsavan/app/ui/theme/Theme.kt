/*
 * Supplies the app theme: TopPlayerTheme wraps its content in MaterialTheme with the DarkColors
 * scheme and topPlayerTypography, so composables inside read palette colours through
 * MaterialTheme.
 */
package com.solsavan.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Maps palette constants onto Material slots; on-primary and on-secondary reuse BgBase, and slots
 * left out keep darkColorScheme defaults.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary           = Accent,
    onPrimary         = BgBase,
    secondary         = AccentMuted,
    onSecondary       = BgBase,
    background        = BgBase,
    onBackground      = TextPrimary,
    surface           = BgCard,
    onSurface         = TextPrimary,
    surfaceVariant    = BgCardSel,
    onSurfaceVariant  = TextSecondary,
    error             = ErrorRed,
    onError           = TextPrimary,
)

@Composable
fun TopPlayerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = DarkColors,
        typography  = topPlayerTypography,
        content     = content,
    )
}
