/*
 * Builds the profiles route's content: the profile screen, which navigates to startup once a
 * profile is selected.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.ui.profiles.ProfilesScreen

/** Returns the composable content lambda for the `profiles` navigation route. */
fun profilesDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ProfilesScreen(
        onProfileSelected = {
            navController.navigate("startup") {
                // Popping profiles inclusively means Back from startup cannot return to the
                // profile picker.
                popUpTo("profiles") { inclusive = true }
            }
        },
    )
}
