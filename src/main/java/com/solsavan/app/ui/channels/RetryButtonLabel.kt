/*
 * Composable row content that draws the retry string from the given AppStrings in bold, for use
 * inside a row scope.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.solsavan.app.ui.theme.AppStrings

internal class RetryButtonLabel(
    private val ls: AppStrings,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(ls.retry, fontWeight = FontWeight.Bold)
    }
}
