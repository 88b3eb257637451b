/*
 * Shared fixtures for the TV screen tests. demoLine returns credentials for the server from
 * TestServer and loads that line's catalogue into ContentRepository before returning. TvRoutes
 * places the real route contents in a NavHost, so a test can start at any route and then check
 * navigation through the controller it passes in. Call demoLine before setContent, so the
 * catalogue is already loaded when the routes first compose.
 */
package com.solsavan.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.solsavan.app.TestServer
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.nav.SearchRouteContent
import com.solsavan.app.nav.TopPlayerNavGraphChannelsContent
import com.solsavan.app.nav.TopPlayerNavGraphHomeContent
import com.solsavan.app.nav.TopPlayerNavGraphPlayerContent
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.StringsES
import kotlinx.coroutines.runBlocking

/** The stand-in panel's "demo" line with its catalogue loaded, as startup preloads it. */
fun demoLine(): XtreamCredentials {
    val creds = XtreamCredentials(TestServer.start(), "demo", "demo123")
    // runBlocking holds the return until the preload finishes, so a test that composes right
    // afterwards finds the catalogue already in ContentRepository.
    runBlocking { ContentRepository.preload(ApplicationProvider.getApplicationContext(), creds) }
    return creds
}

/** Home, channels, player and search routes as the nav graph joins them; the routes they open are empty. */
@Composable
fun TvRoutes(nav: NavHostController, start: String, creds: XtreamCredentials) {
    // remember keeps one state holder across recompositions. The home, channels and search
    // contents read the credentials through this state, not through the plain parameter.
    val credsState = remember { mutableStateOf<XtreamCredentials?>(creds) }
    // ProfileManager is built from the composition's context, and only the channels route receives
    // it.
    val profileManager = ProfileManager(LocalContext.current)
    // Spanish texts are provided so that tests can find nodes by their Spanish labels.
    CompositionLocalProvider(LocalStrings provides StringsES) {
        NavHost(nav, start) {
            // Each nav-graph factory returns a lambda that takes the composable's
            // AnimatedContentScope and back stack entry, so it is called with this and it.
            composable("home") { TopPlayerNavGraphHomeContent(nav, credsState)(this, it) }
            composable("channels") { TopPlayerNavGraphChannelsContent(nav, profileManager, credsState)(this, it) }
            composable("player") { TopPlayerNavGraphPlayerContent(nav)(this, it) }
            composable("search") { SearchRouteContent(nav, credsState) }
            // These destinations get empty content so that navigate() to them succeeds. Tests can
            // then assert nav.currentDestination without the screens behind them running.
            listOf("start", "vod_player", "series", "movies", "settings", "add_profile").forEach { composable(it) {} }
        }
    }
}
