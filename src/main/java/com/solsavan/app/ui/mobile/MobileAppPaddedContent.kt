/*
 * Builds the phone's navigation graph and lays it out inside the padding the caller passes in. The
 * class keeps the navigation controller, the credentials and the callbacks; invoking it builds a
 * NavHost that starts at "m_home" and hands each route what it needs. Playback, opening a series,
 * logout and mode switching leave this graph through those callbacks. Within the graph, only the
 * settings-to-language step and the way back from language are handled here, using the shared
 * controller.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.language.LanguageSelectionScreen
import com.solsavan.app.ui.settings.SettingsScreen

/**
 * Navigation graph of the mobile scaffold, laid out inside the scaffold's content padding.
 */
class MobileAppPaddedContent(
    private val navController: NavHostController,
    private val creds: XtreamCredentials,
    private val onPlayChannel: (Int, String) -> Unit,
    private val onPlayMovie: (String, String, String?) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
    private val onLogout: () -> Unit,
    private val onSwitchMode: () -> Unit,
) {
    /**
     * Because the padding is applied once on the NavHost, every route is laid out inside it and
     * none has to pad itself.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        NavHost(
            navController = navController,
            startDestination = "m_home",
            modifier = Modifier.padding(padding),
        ) {
            composable("m_home") {
                MobileHomeRoute(
                    creds = creds,
                    onPlayChannel = onPlayChannel,
                    onPlayMovie = onPlayMovie,
                    onOpenSeries = onOpenSeries,
                )
            }
            composable("m_channels") {
                MobileChannelsRoute(creds = creds, onPlayChannel = onPlayChannel)
            }
            composable("m_movies") {
                MobileMoviesRoute(onPlayMovie = onPlayMovie, onOpenSeries = onOpenSeries, creds = creds)
            }
            composable("m_series") {
                // These arguments are positional, so their order must keep matching the screen's
                // parameters: credentials, then the series opener, then the movie player.
                MobileSeriesScreen(
                    creds,
                    onOpenSeries,
                    onPlayMovie,
                )
            }
            // The phone's own search over the loaded catalogue.
            composable("m_search") {
                MobileSearchScreen(creds = creds, onPlayChannel = onPlayChannel,
                    onPlayMovie = onPlayMovie, onOpenSeries = onOpenSeries)
            }
            composable("m_settings") {
                // Opening language pushes "m_language" onto this same controller's back stack, so
                // popping it later lands back on settings.
                SettingsScreen(
                    onNavigate = {},
                    onLogout = onLogout,
                    onModeChanged = onSwitchMode,
                    onLanguage = { navController.navigate("m_language") },
                )
            }
            composable("m_language") {
                // Choosing a language and going back both pop this route, returning to whatever
                // screen pushed it.
                LanguageSelectionScreen(
                    showBack = true,
                    onSelected = { navController.popBackStack() },
                    onBack = { navController.popBackStack() },
                )
            }
        }
    }
}
