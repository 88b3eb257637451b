/*
 * The phone shell: a Scaffold with a six-tab bottom NavigationBar over the mobile navigation
 * graph. The selected tab is read from the nav controller's current back-stack route, and each tap
 * navigates to that tab's route. The play, series and logout callbacks are passed through
 * unchanged to MobileAppPaddedContent, which receives the Scaffold's inner padding.
 * onLanguageSetup runs when the shell is first composed.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary

/**
 * The phone app: bottom tabs over the mobile navigation graph (MobileAppPaddedContent).
 * Playing and opening a series leave the mobile app through the callbacks; log out goes to onAddProfile.
 */
@Composable
fun MobileApp(
    credentials: XtreamCredentials,
    onAddProfile: () -> Unit,
    onChannelSelected: (Int, String) -> Unit,
    onVodSelected: (url: String, title: String, poster: String?) -> Unit,
    onSeriesSelected: (Int) -> Unit,
    onLanguageSetup: () -> Unit,
) {
    val strings = LocalStrings.current
    // The nav controller is remembered, so the back stack survives recompositions of the shell.
    val navController = rememberNavController()
    // Asks for a language on entry when none has been chosen yet.
    LaunchedEffect(Unit) { onLanguageSetup() }

    // The list is rebuilt on each recomposition, so the labels follow the current strings. Each
    // route is compared with the current destination's route, so it must be the same string the
    // graph registers.
    val tabs = listOf(
        NavItem("m_home", strings.navHome, Icons.Filled.Home),
        NavItem("m_channels", strings.navChannels, Icons.Filled.LiveTv),
        NavItem("m_movies", strings.navMovies, Icons.Filled.Movie),
        NavItem("m_series", strings.navSeries, Icons.Filled.VideoLibrary),
        NavItem("m_search", strings.navSearch, Icons.Filled.Search),
        NavItem("m_settings", strings.navSettings, Icons.Filled.Settings),
    )
    // Before the graph sets a destination, entry is null. current is then null and no tab shows as
    // selected.
    val entry by navController.currentBackStackEntryAsState()
    val current = entry?.destination?.route

    Scaffold(
        containerColor = BgBase,
        bottomBar = {
            NavigationBar(containerColor = BgCard) {
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = current == tab.route,
                        onClick = {
                            // One entry per tab above home; reselecting a tab does not stack it again.
                            navController.navigate(tab.route) {
                                // Everything above home is popped, but home itself stays. Going
                                // home, then movies, then series leaves a stack of home and
                                // series. launchSingleTop stops a repeated tap from pushing a
                                // second copy.
                                popUpTo("m_home")
                                launchSingleTop = true
                            }
                        },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label, fontSize = 10.sp, maxLines = 1) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White, selectedTextColor = Color.White,
                            indicatorColor = Accent,
                            unselectedIconColor = TextSecondary, unselectedTextColor = TextSecondary,
                        ),
                    )
                }
            }
        },
    ) { padding: PaddingValues ->
        // The mode is switched by SettingsScreen itself (AppModeStore); the activity follows the stored mode.
        MobileAppPaddedContent(
            navController = navController,
            creds = credentials,
            onPlayChannel = onChannelSelected,
            onPlayMovie = onVodSelected,
            onOpenSeries = onSeriesSelected,
            onLogout = onAddProfile,
            onSwitchMode = {},
        )(padding)
    }
}
