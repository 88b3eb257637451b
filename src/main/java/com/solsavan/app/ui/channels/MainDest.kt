package com.solsavan.app.ui.channels

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * It is private, so only code in this file can build or read it.
 */
private data class MainDest(val icon: ImageVector, val label: String, val route: String)
