/*
 * Builds the startup route's content, which shows nothing while the credentials state is null.
 * Once credentials arrive, it starts validation and heartbeat, shows the startup screen, and on
 * ready hands off to startupNavigation to pick mobile or home.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.startup.StartupScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Returns the composable content lambda for the `startup` navigation route. */
fun startupDestination(
    profileManager: ProfileManager,
    navController: NavHostController,
    credentialsState: State<XtreamCredentials?>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val creds = credentialsState.value
    if (creds != null) {
        // Read during composition, because composition locals are readable only there; the
        // coroutines below reuse it.
        val startupCtx = LocalContext.current

        // Run credential validation + heartbeat once.
        LaunchedEffect(Unit) {
            // Keyed on Unit, so it is not relaunched by recomposition while this branch stays
            // composed.
            startupValidation(profileManager, startupCtx, creds)
        }

        StartupScreen(
            creds = creds,
            onReady = {
                CoroutineScope(Dispatchers.Main).launch {
                    // Runs on Main, as navigate needs; the mode read itself switches to IO.
                    startupNavigation(navController, startupCtx)
                }
            },
        )
    }
}
