/*
 * Composable row content that draws the settingsChangeUser string from the given AppStrings in the
 * secondary text color, inside a row scope.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.solsavan.app.ui.theme.AppStrings
import com.solsavan.app.ui.theme.TextSecondary

internal class SwitchAccountLabel(
    private val ls: AppStrings,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(ls.settingsChangeUser, color = TextSecondary)
    }
}
