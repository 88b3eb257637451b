/*
 * Wires settings actions to navigation: links open above home, clearing the profile or switching
 * mode rebuilds the whole back stack, and language opens the back-enabled picker.
 */
package com.solsavan.app.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.ui.settings.SettingsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
internal fun SettingsDestination(navController: NavHostController, profileManager: ProfileManager) {
    val context = LocalContext.current
    val onNavigate = remember(navController) {
        { dest: String ->
            navController.navigate(dest) {
                // Single top avoids stacking duplicates; popUpTo("home") drops entries above home
                // while keeping home itself.
                launchSingleTop = true; popUpTo("home")
            }
        }
    }
    val onClearProfile = remember(profileManager, navController) {
        {
            // Detached IO scope; the navigation below does not wait for the clear.
            CoroutineScope(Dispatchers.IO).launch { profileManager.clear() }
            // popUpTo(0) inclusive removes every entry, leaving add_profile as the sole
            // destination.
            navController.navigate("add_profile") { popUpTo(0) { inclusive = true } }
        }
    }
    val onModeSwitch = remember(navController, context) {
        { CoroutineScope(Dispatchers.Main).launch { navigateByMode(navController, context) }; Unit }
    }
    val onLanguage = remember(navController) { { navController.navigate("language_selection_back") } }
    SettingsScreen(onNavigate, onClearProfile, onModeSwitch, onLanguage)
}
