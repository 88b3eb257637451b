/*
 * Hosts the main mobile UI for the loaded credentials and turns its callbacks into navigation.
 * Channel, movie and series picks write their arguments into the current entry's saved state
 * before navigating. Live picks also fill the shared PlayerState with the credentials, the live
 * list and the chosen position.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.data.player.PlayerState
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.mobile.MobileApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShowMobileApp(
    private val profileManager: ProfileManager,
    private val navController: NavHostController,
    private val credentialsState: State<XtreamCredentials?>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Nothing is drawn until credentials exist. Reading the state here makes the destination
        // recompose when they arrive.
        val creds = credentialsState.value ?: return
        val context = LocalContext.current
        MobileApp(
            credentials = creds,
            onAddProfile = {
                CoroutineScope(Dispatchers.IO).launch {
                    profileManager.clear()
                }
                navController.navigate("add_profile") {
                    // Popping up to id 0 inclusively empties the whole back stack, leaving
                    // add_profile as the only entry.
                    popUpTo(0) { inclusive = true }
                }
            },
            onChannelSelected = { streamId, name ->
                PlayerState.creds = creds
                
                // Trova l'indice del canale selezionato per navigazione prev/next
                val liveStreams = ContentRepository.live.value?.streams.orEmpty()
                if (liveStreams.isNotEmpty()) {
                    PlayerState.streams = liveStreams
                    // An id missing from the list gives -1, which is clamped to 0, so playback
                    // starts at the first channel. With an empty list, the previous streams and
                    // index are kept.
                    PlayerState.currentIndex = liveStreams.indexOfFirst { it.streamId == streamId }.coerceAtLeast(0)
                }
                
                navController.currentBackStackEntry?.savedStateHandle?.let { handle ->
                    handle["stream_url"] = creds.liveStreamUrl(streamId, "ts")
                    // Values go on the entry being left, so they sit beneath the player on the
                    // stack.
                    handle["channel_name"] = name
                }
                navController.navigate("player")
            },
            onVodSelected = { url, title, poster ->
                navController.currentBackStackEntry?.savedStateHandle?.let { handle ->
                    handle["vod_url"] = url
                    handle["vod_title"] = title
                    handle["vod_poster"] = poster
                    // Every pick from this callback is marked as a movie.
                    handle["vod_type"] = "movie"
                }
                navController.navigate("vod_player")
            },
            onSeriesSelected = { seriesId ->
                navController.currentBackStackEntry?.savedStateHandle?.let { handle ->
                    handle["open_series_id"] = seriesId
                }
                navController.navigate("series") {
                    // launchSingleTop stops a second series destination from stacking when one is
                    // already on top.
                    launchSingleTop = true
                }
            },
            onLanguageSetup = {
                CoroutineScope(Dispatchers.Main).launch {
                    navController.checkLanguageAndNavigate(context)
                }
            }
        )
    }
}
