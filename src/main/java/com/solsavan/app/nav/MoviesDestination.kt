/*
 * Shows the movies screen as a navigation destination once credentials exist, passing it two
 * callbacks: one moves between top-level routes kept above home, the other stores VOD details on
 * the current back stack entry and opens the player.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.movies.MoviesScreen

class MoviesDestination(
    private val navController: NavHostController,
    private val credentialsState: State<XtreamCredentials?>,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Reading the State subscribes this composable, so nothing is drawn while credentials are
        // null and the screen appears on recomposition once they are set.
        val creds = credentialsState.value ?: return
        val onGoToDestination = remember(navController) {
            { dest: String ->
                navController.navigate(dest) {
                    launchSingleTop = true
                    // Not inclusive, so "home" stays and everything above it is dropped;
                    // launchSingleTop stops a second copy when dest is already on top.
                    popUpTo("home")
                }
            }
        }
        val onOpenVodPlayer = remember(navController) {
            { streamUrl: String, title: String, poster: String?, type: String ->
                navController.currentBackStackEntry?.savedStateHandle?.apply {
                    set("vod_url", streamUrl)
                    set("vod_title", title)
                    set("vod_poster", poster)
                    set("vod_type", type)
                }
                // Runs after the values are set, while currentBackStackEntry is still this screen;
                // if it or its handle is null, the player opens with nothing stored.
                navController.navigate("vod_player")
            }
        }
        MoviesScreen(
            credentials = creds,
            onNavigate = onGoToDestination,
            onOpenVodPlayer = onOpenVodPlayer,
        )
    }
}
