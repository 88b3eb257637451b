/*
 * Shows the language picker with a back button; backing out and confirming both pop this entry.
 */
package com.solsavan.app.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.solsavan.app.ui.language.LanguageSelectionScreen

@Composable
internal fun LanguageSelectionDestination(navController: NavHostController) {
    // Trailing Unit discards popBackStack's Boolean so the lambda has type () -> Unit.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    val onConfirm = remember(navController) { { navController.popBackStack(); Unit } }
    LanguageSelectionScreen(showBack = true, onBack = onBack, onSelected = onConfirm)
}
