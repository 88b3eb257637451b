/*
 * Holds the app's fixed colour palette as opaque ARGB constants; Theme.kt maps several of them
 * into Material colour slots.
 */
package com.solsavan.app.ui.theme

import androidx.compose.ui.graphics.Color

// ── UI palette ───────────────────────────────────────────────────────────────
val BgBase        = Color(0xFF0F1318)
val BgCard        = Color(0xFF1A1F26)
val BgCardSel     = Color(0xFF232B36)
val BgPreview     = Color(0xFF161B22)
val Accent        = Color(0xFFC01020)
val AccentStrong  = Color(0xFFE8020D)
val AccentMuted   = Color(0xFF8A0C16)
/**
 * Same value as Accent but a separate constant, so either can change without the other.
 */
val LiveRed       = Color(0xFFC01020)
val TextPrimary   = Color(0xFFFFFFFF)
val TextOnCard    = Color(0xFFE5EAF0)
val TextSecondary = Color(0xFF8B95A0)
val TextTertiary  = Color(0xFF5C6573)
val ErrorRed      = Color(0xFFFF4444)
val SuccessGrn    = Color(0xFF6FBE44)
