/*
 * Describes one navigation destination by its route string, visible label and icon.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavItem(val route: String, val label: String, val icon: ImageVector)
