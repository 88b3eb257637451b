/*
 * Shows the language picker without a back button, and opens the profiles route once a choice is
 * made.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.ui.language.LanguageSelectionScreen

class LanguageSelectionEntry(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LanguageSelectionScreen(
            showBack = false,
            onSelected = {
                navController.navigate("profiles") {
                    // Popping language_selection inclusively keeps the picker from reappearing on
                    // Back.
                    popUpTo("language_selection") { inclusive = true }
                }
            }
        )
    }
}
