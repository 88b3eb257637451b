/*
 * Shows the search screen only once credentials exist, and turns its callbacks into navigation: go
 * back, open a channel, play a movie or open a series. Each forward action first writes its id or
 * media details into the saved state of the current back-stack entry, then navigates to the target
 * route.
 */
package com.solsavan.app.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.search.SearchScreen

/** Content for the search destination — resolves credentials and routes navigation. */
@Composable
internal fun SearchRouteContent(
    navController: NavHostController,
    credentialsState: State<XtreamCredentials?>
) {
    // Nothing to show until a profile is logged in
    val credentials = credentialsState.value ?: return
    SearchScreen(
        credentials,
        { navController.popBackStack() },
        { channelId, _ ->
            navController.currentBackStackEntry?.savedStateHandle?.set("open_channel_id", channelId)
            // launchSingleTop stops a second channels entry from being pushed when channels is
            // already on top of the stack.
            navController.navigate("channels") {
                launchSingleTop = true
            }
        },
        { url, name, poster ->
            navController.currentBackStackEntry?.savedStateHandle?.let { handle ->
                handle.set("vod_url", url)
                handle.set("vod_title", name)
                handle.set("vod_poster", poster)
                // The type is fixed to movie because this callback only carries a URL, title and
                // poster.
                handle.set("vod_type", "movie")
            }
            navController.navigate("vod_player")
        },
        { seriesId ->
            navController.currentBackStackEntry?.savedStateHandle?.set("open_series_id", seriesId)
            navController.navigate("series") {
                launchSingleTop = true
            }
        }
    )
}
