package com.solsavan.app.ui.channels

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One entry of the channels screen's top bar: its icon, label and route.
 */
internal data class MainDest(val icon: ImageVector, val label: String, val route: String)
