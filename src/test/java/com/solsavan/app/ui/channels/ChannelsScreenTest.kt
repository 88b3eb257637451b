/*
 * Exercises the TV channel list inside TvRoutes. It covers category filtering, preview and
 * full-screen playback, the trending report, a favourite carried to home and back, and the adult
 * category's PIN lock. Each test begins with openChannels, which loads the demo line, starts the
 * graph at channels and waits for a known channel. The nav field, assigned inside setContent, lets
 * the assertions read the current route and home's saved state.
 */
package com.solsavan.app.ui.channels

import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.data.favorites.FavoritesStore
import com.solsavan.app.data.player.LivePlayerManager
import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.TvRoutes
import com.solsavan.app.ui.demoLine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h1600dp")
class ChannelsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * lateinit because it is assigned only in the first composition inside setContent. Read it
     * only after openChannels has run.
     */
    private lateinit var nav: NavHostController

    private fun openChannels(): XtreamCredentials {
        val creds = demoLine()
        rule.setContent { nav = rememberNavController(); TvRoutes(nav, "channels", creds) }
        // Waiting for a known channel name ensures the catalogue is on screen before any click.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Noticias 24").fetchSemanticsNodes().isNotEmpty() }
        return creds
    }

    @Test
    fun categoryFiltersPreviewPlaysAndAFavouriteShowsOnHome() {
        val creds = openChannels()
        // Choosing a category narrows the list: one of its channels shows, and a channel from
        // another category does not.
        rule.onNodeWithText("Deportes").performClick()
        rule.onNodeWithText("Deportes Uno").assertExists()
        rule.onNodeWithText("Noticias 24").assertDoesNotExist()

        rule.onNodeWithText("Deportes Uno").performClick()
        // The first tap only starts a preview. LivePlayerManager is handed stream 201's URL with
        // the ts extension.
        rule.runOnIdle { assertEquals(creds.liveStreamUrl(201, "ts"), LivePlayerManager.currentUrl) }
        // a second tap opens it full screen and reports it to trending; back returns to the list
        rule.onNode(hasText("Deportes Uno") and hasClickAction()).performClick()
        // A channel from the list being absent shows that the list is no longer drawn.
        rule.onNodeWithText("Fútbol TV").assertDoesNotExist()
        // TrendingService is polled until stream 201 appears among live items, because the report
        // can land some time after the tap.
        rule.waitUntil(10_000) { runBlocking { TrendingService.getTrending(creds.serviceId) }!!.live.any { it.itemId == "201" } }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

        // A long press marks the channel as a favourite. Its stream id is 202, which the assertion
        // checks in FavoritesStore.
        rule.onNodeWithText("Fútbol TV").performTouchInput { longClick() }
        rule.runOnIdle { assertTrue(FavoritesStore.isFavorite(202)) }
        // Inicio leads home, where the favourites row must show the channel; the current route is
        // then checked to be home.
        rule.onNodeWithText("Inicio").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Fútbol TV").fetchSemanticsNodes().isNotEmpty() }
        rule.runOnIdle { assertEquals("home", nav.currentDestination?.route) }

        // the favourite opens its channel; afterwards the menu's channels entry opens the plain list
        rule.onAllNodesWithText("Fútbol TV")[0].performClick()
        rule.waitUntil(10_000) { nav.currentDestination?.route == "channels" }
        rule.onNodeWithText("Inicio").performClick()
        // The test waits for a home tile before moving focus, so that home is composed.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Código Cero").fetchSemanticsNodes().isNotEmpty() }
        // A left key press from a focused tile brings the menu within reach, so its Canales entry
        // can be clicked next.
        rule.onAllNodesWithText("Código Cero")[0].requestFocus().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.onNodeWithText("Canales").performClick()
        // Opening channels from the menu must leave no open_channel_id in home's saved state, so
        // the list opens without a channel chosen for it.
        rule.runOnIdle {
            assertEquals("channels", nav.currentDestination?.route)
            assertEquals(null, nav.getBackStackEntry("home").savedStateHandle.get<Int>("open_channel_id"))
        }
    }

    @Test
    fun adultCategoryOpensOnlyWithTheRightPin() {
        openChannels()
        // locked adult channels are not among "all" either
        rule.onNodeWithText("Noche 18").assertDoesNotExist()
        // Choosing the adult category asks for a PIN in an editable field.
        rule.onNodeWithText("Adultos +18").performClick()
        // At this point the PIN field is the only node with a set-text action.
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("Aceptar").performClick()
        // A wrong PIN shows the error, and the category's channels stay hidden.
        rule.onNodeWithText("PIN incorrecto").assertExists()
        rule.onNodeWithText("Noche 18").assertDoesNotExist()

        // The second PIN is accepted. The adult channel shows and a news channel disappears, so
        // the list holds only that category.
        rule.onNode(hasSetTextAction()).performTextInput("0000")
        rule.onNodeWithText("Aceptar").performClick()
        rule.onNodeWithText("Noche 18").assertExists()
        rule.onNodeWithText("Noticias 24").assertDoesNotExist()
    }
}
