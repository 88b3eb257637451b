package com.solsavan.app.ui.shared

import androidx.compose.ui.graphics.vector.ImageVector

// ── Shared VOD top-menu definitions ────────────────────────────────────────────

internal data class VodMenuDest(
    val icon: ImageVector,
    val label: String,
    val route: String,
)
