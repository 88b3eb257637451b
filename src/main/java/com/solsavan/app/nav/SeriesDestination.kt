/*
 * Shows the series screen as a navigation destination once credentials exist, with the same
 * navigation and player callbacks as the movies destination. It also forwards a series, season and
 * episode to open, read from the previous back stack entry.
 */
package com.solsavan.app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.series.SeriesScreen

class SeriesDestination(
    private val navController: NavHostController,
    private val credentialsState: State<XtreamCredentials?>,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Because State.value is read here, this recomposes once credentials become non-null and
        // draws nothing before then.
        val creds = credentialsState.value ?: return
        val onGoToDestination = remember(navController) {
            { dest: String ->
                navController.navigate(dest) {
                    launchSingleTop = true
                    // Keeps "home" and pops what lies above it, so back from dest lands on home.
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
                // The details are written before this call, while the current entry is still this
                // screen.
                navController.navigate("vod_player")
            }
        }
        // Series, season and episode to open, as left on the previous back
        // stack entry's savedStateHandle.
        val prev = navController.previousBackStackEntry?.savedStateHandle
        // Each get yields null when the key was never set, so any of the three may be absent
        // alone; they are read on every recomposition and not removed here.
        val openSeriesId     = prev?.get<Int>("open_series_id")
        val openSeriesSeason = prev?.get<Int>("open_series_season")
        val openSeriesEpisode = prev?.get<Int>("open_series_episode")
        // Null values from the handle pass straight through to SeriesScreen.
        SeriesScreen(
            credentials = creds,
            onNavigate = onGoToDestination,
            onOpenVodPlayer = onOpenVodPlayer,
            openSeriesId = openSeriesId,
            openSeriesSeason = openSeriesSeason,
            openSeriesEpisode = openSeriesEpisode,
        )
    }
}
