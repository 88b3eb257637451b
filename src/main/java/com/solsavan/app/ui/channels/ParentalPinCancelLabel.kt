/*
 * Renders the localized cancel text in white, as row-scoped content such as a button label.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.solsavan.app.ui.theme.AppStrings

@Composable
internal fun RowScope.ParentalPinCancelLabel(strings: AppStrings) {
    // Colour is fixed white rather than taken from the theme.
    Text(strings.cancel, color = Color.White)
}
