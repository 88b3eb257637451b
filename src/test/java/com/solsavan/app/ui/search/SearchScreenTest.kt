/*
 * Checks that the search route of TvRoutes starts searching only at two characters, and that
 * picking a channel result moves to the channels route and starts that channel. Text is typed one
 * character at a time into the single node that accepts text, so the hint must survive "b" and
 * disappear at "bo". The expected results show that matching ignores case and looks anywhere in a
 * title: "Fútbol TV", "Boda Sorpresa" and "Robots al Rescate" all contain "bo", while "Noticias
 * 24" does not.
 */
package com.solsavan.app.ui.search

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.data.player.LivePlayerManager
import com.solsavan.app.ui.TvRoutes
import com.solsavan.app.ui.demoLine
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h1200dp")
class SearchScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun searchesFromTwoCharactersAndAChannelResultOpensTheChannel() {
        val creds = demoLine()
        lateinit var nav: NavHostController
        rule.setContent { nav = rememberNavController(); TvRoutes(nav, "search", creds) }
        val hint = "Escribe al menos 2 caracteres para buscar"
        rule.onNodeWithText(hint).assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("b")
        rule.onNodeWithText(hint).assertExists()

        rule.onNode(hasSetTextAction()).performTextInput("o")
        rule.onNodeWithText(hint).assertDoesNotExist()
        listOf("Fútbol TV", "Boda Sorpresa", "Robots al Rescate").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Noticias 24").assertDoesNotExist()

        // the channel opens in channels, selected and playing in the preview
        rule.onNodeWithText("Fútbol TV").performClick()
        // Playback starts asynchronously after the click, so the test polls the shared
        // LivePlayerManager for up to 10 s until it holds the TS stream of channel 202 on these
        // credentials.
        rule.waitUntil(10_000) { LivePlayerManager.currentUrl == creds.liveStreamUrl(202, "ts") }
        rule.runOnIdle {
            assertEquals("channels", nav.currentDestination?.route)
            // The search entry is still on the back stack below channels, and the channel id 202
            // is expected in its saved state under open_channel_id.
            assertEquals(202, nav.getBackStackEntry("search").savedStateHandle.get<Int>("open_channel_id"))
        }
    }
}
