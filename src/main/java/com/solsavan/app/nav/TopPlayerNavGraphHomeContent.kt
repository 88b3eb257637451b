/*
 * Turns the home screen's callbacks into navigation. Arguments travel through the current back
 * stack entry's savedStateHandle: a callback writes keys there before navigating, and the next
 * destination reads them from its previous entry, as the channels screen does with
 * open_channel_id. Keys that a later plain opening must not see are removed first. Nothing is
 * shown until credentials exist.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.home.HomeScreen

internal class TopPlayerNavGraphHomeContent(
    private val navController: NavHostController,
    private val credentialsState: State<XtreamCredentials?>,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // Reading the State here subscribes this composable, so it recomposes and shows the home
        // screen once credentials become non-null.
        val creds = credentialsState.value ?: return
        // VOD playback writes four vod_ keys and navigates with no launchSingleTop or popUpTo, so
        // vod_player goes on top of home. Channel and series openings use launchSingleTop, so a
        // second copy is not pushed while one is already on top. onOpenSeries sets only the series
        // id, while continue watching also sets the season and episode.
        HomeScreen(
            creds = creds,
            onPlayUrl = { url ->
                // The menu's sections open plain; a series that an earlier tile left here would open again.
                navController.currentBackStackEntry?.savedStateHandle?.remove<Int>("open_series_id")
                navController.navigate(url) { launchSingleTop = true; popUpTo("home") }
            },
            onPlayVod = { url, name, poster, type ->
                navController.currentBackStackEntry?.savedStateHandle?.apply {
                    set("vod_url", url)
                    set("vod_title", name)
                    set("vod_poster", poster)
                    set("vod_type", type)
                }
                navController.navigate("vod_player")
            },
            onOpenChannels = {
                // A channel that an earlier live tile left here would open again.
                navController.currentBackStackEntry?.savedStateHandle?.remove<Int>("open_channel_id")
                navController.navigate("channels") { launchSingleTop = true }
            },
            onOpenLiveTile = { channelId, _ ->
                navController.currentBackStackEntry?.savedStateHandle?.set("open_channel_id", channelId)
                navController.navigate("channels") { launchSingleTop = true }
            },
            onOpenSeries = { seriesId ->
                navController.currentBackStackEntry?.savedStateHandle?.set("open_series_id", seriesId)
                navController.navigate("series") { launchSingleTop = true }
            },
            onOpenContinueWatching = { seriesId, season, episode ->
                navController.currentBackStackEntry?.savedStateHandle?.apply {
                    set("open_series_id", seriesId)
                    set("open_series_season", season)
                    set("open_series_episode", episode)
                }
                navController.navigate("series") { launchSingleTop = true }
            },
        )
    }
}
