package com.solsavan.app.ui.shared

import androidx.compose.runtime.Composable

/**
 * Devuelve nulo si el poster es nulo o está en blanco; si no, el propio poster.
 */
@Composable
fun rememberPoster(poster: String?, name: String, isSeries: Boolean): String? {
    // A null or blank poster gives null, so callers handle only one "no image" value and never an
    // empty string.
    return if (poster.isNullOrBlank()) null else poster
}
