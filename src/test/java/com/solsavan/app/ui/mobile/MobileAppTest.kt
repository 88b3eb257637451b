/*
 * Tests the phone app over the demo catalogue from TestServer. It covers tabs, the home rows, the
 * error with retry, search, and the mobile route's language step and logout. MobileApp gets
 * callbacks that append short strings to calls, so each test ends by comparing the exact sequence
 * of requests. showApp preloads ContentRepository before composing. The route test instead saves
 * the credentials and goes through ShowMobileApp in a real NavHost.
 */
package com.solsavan.app.ui.mobile

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.solsavan.app.TestServer
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.cache.VodCache
import com.solsavan.app.data.language.LanguageStore
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.nav.LanguageSelectionDestination
import com.solsavan.app.nav.ShowMobileApp
import com.solsavan.app.ui.theme.AppLanguage
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.StringsES
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The phone app as ShowMobileApp shows it, over the stand-in panel's catalogue. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class MobileAppTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Built for each test instance, from the base URL that TestServer.start() returns.
     */
    private val creds = XtreamCredentials(TestServer.start(), "demo", "demo123")
    /**
     * Order and repeats matter here, because each test compares the whole list.
     */
    private val calls = mutableListOf<String>()

    private fun showApp() {
        // The preload runs under runBlocking, so the catalogue is there at first composition.
        runBlocking { ContentRepository.preload(rule.activity, creds) }
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides StringsES) {
                // For movies only the part after /movie/ is kept, for example
                // demo/demo123/1004.mp4. This keeps the expected entries free of the server's base
                // URL.
                MobileApp(creds, onAddProfile = { calls += "logout" },
                    onChannelSelected = { id, name -> calls += "live $id $name" },
                    onVodSelected = { url, title, _ -> calls += "movie ${url.substringAfter("/movie/")} $title" },
                    onSeriesSelected = { calls += "series $it" }, onLanguageSetup = { calls += "language" })
            }
        }
    }

    /**
     * The match requires both the label and the Tab role, so a tab is clicked even where the same
     * text appears elsewhere.
     */
    private fun tab(label: String) =
        rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    @Test
    fun tabsSwitchScreens() {
        showApp()
        tab("Canales")
        rule.onNodeWithText("Deportes").performClick()
        rule.onNodeWithText("Fútbol TV").performClick()
        tab("Películas")
        rule.onNodeWithText("Horizonte Rojo").assertExists()
        tab("Series")
        rule.onNodeWithText("Puerto Sombrío").performClick()
        tab("Ajustes")
        rule.onNodeWithText("Cerrar sesión").performClick()
        // language leads every list because MobileApp calls onLanguageSetup before any tap. The
        // Películas tab is only looked at, so it adds no entry.
        assertEquals(listOf("language", "live 202 Fútbol TV", "series 2001", "logout"), calls)
    }

    @Test
    fun homeShowsCatalogueAndRecentChannel() {
        // Channel 202 is added to recents before showing, so the Recientemente visto row appears
        // with it.
        RecentChannelsStore.add(202, "Fútbol TV", null)
        showApp()
        rule.onNodeWithText("Recientemente visto").assertExists()
        rule.onNodeWithText("Fútbol TV").performClick()
        // Ver ahora plays a movie; the expected list shows it as 1004, Vecinos en Apuros.
        rule.onNodeWithText("Ver ahora").performClick()
        rule.onNodeWithText("Archivo Perdido").performClick()
        rule.onNodeWithText("Puerto Sombrío").performClick()
        assertEquals(listOf("language", "live 202 Fútbol TV", "movie demo/demo123/1004.mp4 Vecinos en Apuros",
            "movie demo/demo123/1006.mp4 Archivo Perdido", "series 2001"), calls)
    }

    @Test
    fun homeSaysSoWhenThePanelIsOutOfReach() {
        // Both the repository and the VOD cache are emptied, so no earlier catalogue can fill the
        // screen.
        ContentRepository.clear()
        VodCache(rule.activity).clearAll()
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides StringsES) {
                // The base URL is one the test expects to fail on, so loading fails and the error
                // text appears.
                MobileHomeScreen(XtreamCredentials("http://127.0.0.1:1", "demo", "demo123"), { _, _ -> }, { _, _, _ -> }, {})
            }
        }
        // This wait is longer than the others, leaving the failed connection time to give up.
        rule.waitUntilAtLeastOneExists(hasText(StringsES.connectionError), 15_000)
        // The error must be gone right after the retry tap, while the server is still out of
        // reach.
        rule.onNodeWithText(StringsES.retry).performClick()
        rule.onNodeWithText(StringsES.connectionError).assertDoesNotExist()
    }

    @Test
    fun searchFindsAcrossCatalogueOrSaysNothingMatches() {
        showApp()
        tab("Buscar")
        // "bo" matches regardless of case across kinds: the channel Fútbol TV, the series Robots
        // al Rescate and the movie Boda Sorpresa.
        rule.onNode(hasSetTextAction()).performTextInput("bo")
        rule.onNodeWithText("Fútbol TV").assertExists()
        rule.onNodeWithText("Robots al Rescate").assertExists()
        rule.onNodeWithText("Boda Sorpresa").performClick()
        // Replacing the query with one that matches nothing shows the no-results text with the
        // query quoted.
        rule.onNode(hasSetTextAction()).performTextReplacement("xyz")
        rule.onNodeWithText("Sin resultados para \"xyz\"").assertExists()
        // The movie URL from search ends in .mkv for stream 1005.
        assertEquals(listOf("language", "movie demo/demo123/1005.mkv Boda Sorpresa"), calls)
    }

    @Test
    fun mobileRouteAsksForLanguageAndLogsOut() {
        val profiles = (rule.activity.application as TopPlayerApp).profileManager
        // The credentials are saved so that profiles.credentials emits them, and the catalogue is
        // preloaded for the phone screens.
        runBlocking { profiles.save(creds); ContentRepository.preload(rule.activity, creds) }
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides StringsES) {
                val nav = rememberNavController()
                // Starts as null until the stored credentials are read.
                val credentials = profiles.credentials.collectAsState(initial = null)
                NavHost(nav, startDestination = "mobile") {
                    composable("mobile") { ShowMobileApp(profiles, nav, credentials)(this, it) }
                    composable("language_selection_back") { LanguageSelectionDestination(nav) }
                    composable("add_profile") { Text("add_profile") }
                }
            }
        }
        // no language chosen yet: the choice comes first; once one is stored, back stays on the phone app
        rule.waitUntilAtLeastOneExists(hasText("Continuar"), 10_000)
        // The language is stored directly instead of through the screen. Back must then stay on
        // the phone app, since a language now exists.
        runBlocking { LanguageStore.set(rule.activity, AppLanguage.ES) }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        tab("Ajustes")
        rule.onNodeWithText("Cerrar sesión").performClick()
        // Logout navigates to add_profile, which here is just a Text with that name.
        rule.waitUntilAtLeastOneExists(hasText("add_profile"), 10_000)
        // the signed-in account is gone
        rule.waitUntil(10_000) { runBlocking { profiles.currentOrNull() } == null }
    }
}
