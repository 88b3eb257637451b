/*
 * Builds the app's Compose navigation host from string routes, with every enter, exit and pop
 * transition turned off. The profile manager's credentials flow is collected once into a single
 * State, which is shared by the startup, channels, home, search, movies, series and mobile
 * destinations. Most routes call a helper that returns a content lambda, then invoke it with the
 * animated scope and the back stack entry. The mode selection route saves the chosen mode on the
 * IO dispatcher and then moves to add_profile. vod_player takes its arguments from the saved state
 * handle of the previous back stack entry.
 */
package com.solsavan.app.nav

import android.content.Context
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.solsavan.app.data.config.AppModeStore
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.ui.modeselection.ModeSelectionScreen
import com.solsavan.app.ui.vodplayer.VodPlayerScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Application navigation graph for TopPlayer.
 */
@Composable
fun TopPlayerNavGraph(
    navController: NavHostController,
    profileManager: ProfileManager,
    startDestination: String
) {
    // Collected above the NavHost so every destination reads the same State; it starts as null
    // until the flow emits, so destinations given it must cope with null credentials.
    val credentialsState = profileManager.credentials.collectAsState(initial = null)

    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) {
        composable("mode_selection") {
            val context: Context = LocalContext.current
            // Keyed on context and navController, so the same callback instance survives
            // recompositions unless either key changes.
            val onModeSelected: (String) -> Unit = remember(context, navController) {
                { mode ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // Navigation runs only after setMode returns on the IO dispatcher, so the
                        // store write comes before the route change.
                        withContext(Dispatchers.IO) {
                            AppModeStore.setMode(context, mode)
                        }
                        navController.navigate("add_profile") {
                            // inclusive pops mode_selection itself, so pressing back on
                            // add_profile does not return to the mode picker.
                            popUpTo("mode_selection") { inclusive = true }
                        }
                    }
                }
            }
            ModeSelectionScreen(onSelect = onModeSelected)
        }
        composable("add_profile") {
            // The returned content lambda is invoked right away with the animated scope (this) and
            // the back stack entry (it); the other routes written with (this, it) follow the same
            // pattern.
            AddProfileEntry(
                profileManager = profileManager,
                navController = navController
            )(this, it)
        }
        composable("language_selection") {
            LanguageSelectionEntry(navController = navController)(this, it)
        }
        composable("profiles") {
            profilesDestination(navController = navController)(this, it)
        }
        composable("startup") {
            startupDestination(
                profileManager = profileManager,
                navController = navController,
                credentialsState = credentialsState
            )(this, it)
        }
        composable("channels") {
            TopPlayerNavGraphChannelsContent(
                navController = navController,
                profileManager = profileManager,
                credentialsState = credentialsState
            )(this, it)
        }
        composable("player") {
            TopPlayerNavGraphPlayerContent(navController = navController)(this, it)
        }
        composable("home") {
            TopPlayerNavGraphHomeContent(
                navController = navController,
                credentialsState = credentialsState
            )(this, it)
        }
        composable("search") {
            // Unlike most routes, search, settings and language_selection_back render their
            // composable directly instead of invoking a returned lambda.
            SearchRouteContent(
                navController = navController,
                credentialsState = credentialsState
            )
        }
        composable("vod_player") {
            // Arguments are read from the entry below this one, so the screen that navigates here
            // must first put at least vod_url into its own saved state handle.
            val prevEntry = navController.previousBackStackEntry
            val savedStateHandle = prevEntry?.savedStateHandle
            val vodUrl = savedStateHandle?.get<String>("vod_url")
            // With no previous entry or no vod_url, nothing is drawn and the route stays blank.
            if (savedStateHandle != null && vodUrl != null) {
                // A missing title becomes an empty string and a missing vod_type becomes "movie",
                // while the poster may stay null.
                val title = savedStateHandle.get<String>("vod_title") ?: ""
                val posterUrl = savedStateHandle.get<String>("vod_poster")
                val vodTypeLabel = savedStateHandle.get<String>("vod_type") ?: "movie"
                // Popping returns to the screen that supplied the vod arguments.
                val onBackNavigate: () -> Unit = remember(navController) {
                    { navController.popBackStack() }
                }
                VodPlayerScreen(
                    streamUrl = vodUrl,
                    title = title,
                    onBack = onBackNavigate,
                    vodTypeLabel = vodTypeLabel,
                    posterUrl = posterUrl
                )
            }
        }
        composable("movies") {
            MoviesDestination(
                navController = navController,
                credentialsState = credentialsState
            )(this, it)
        }
        composable("series") {
            SeriesDestination(
                navController = navController,
                credentialsState = credentialsState
            )(this, it)
        }
        composable("settings") {
            SettingsDestination(
                navController = navController,
                profileManager = profileManager
            )
        }
        // This is a separate route from language_selection and renders
        // LanguageSelectionDestination instead of LanguageSelectionEntry.
        composable("language_selection_back") {
            LanguageSelectionDestination(navController = navController)
        }
        composable("mobile") {
            ShowMobileApp(
                profileManager = profileManager,
                navController = navController,
                credentialsState = credentialsState
            )(this, it)
        }
    }
}
