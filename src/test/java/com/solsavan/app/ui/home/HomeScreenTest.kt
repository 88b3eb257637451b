/*
 * Checks the TV home screen inside TvRoutes over the demo catalogue. Its rows must appear, and a
 * movie tile must hand its stream to the VOD player through home's saved state. A series tile must
 * open the series route, and a later menu visit must carry no series with it. A watch-progress
 * entry is saved before composing, which gives the continue-watching row content.
 */
package com.solsavan.app.ui.home

import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.ui.TvRoutes
import com.solsavan.app.ui.demoLine
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h2400dp")
class HomeScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun showsTheCatalogueRowsAndOpensAMovieInTheVodPlayer() {
        val creds = demoLine()
        // Progress is saved for movie 1005 before composing, so Continuar viendo has an entry. Its
        // URL comes from the same credentials' vodStreamUrl.
        VodProgressStore.save("m1005", "movie", "Boda Sorpresa", null, creds.vodStreamUrl(1005, "mp4"), 60_000, 600_000, 1L)
        lateinit var nav: NavHostController
        rule.setContent { nav = rememberNavController(); TvRoutes(nav, "home", creds) }
        // The first row title is awaited as proof that the catalogue loaded; the other titles are
        // then only checked for presence.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Top 10 Películas").fetchSemanticsNodes().isNotEmpty() }
        listOf("Top 10 Series", "Continuar viendo", "Últimas películas", "Últimas series", "Mis canales favoritos")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // a series is in the top 10 and among the latest
        rule.onAllNodesWithText("Robots al Rescate").assertCountEquals(2)
        // the best rated film heads the top 10
        rule.onAllNodesWithText("Código Cero")[0].performClick()
        // Home passes the movie through its own entry's savedStateHandle, not through route
        // arguments. It passes the URL for stream 1003 as mp4, the title and the type movie.
        rule.runOnIdle {
            assertEquals("vod_player", nav.currentDestination?.route)
            val handle = nav.getBackStackEntry("home").savedStateHandle
            assertEquals(creds.vodStreamUrl(1003, "mp4"), handle.get<String>("vod_url"))
            assertEquals("Código Cero", handle.get<String>("vod_title"))
            assertEquals("movie", handle.get<String>("vod_type"))
        }

        // a series tile opens that series; afterwards the menu's series entry opens the plain list
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // After back returns home, index 0 is the first tile of this series.
        rule.onAllNodesWithText("Robots al Rescate")[0].performClick()
        // Reaching the series route is all that is checked, since TvRoutes gives that route empty
        // content.
        rule.runOnIdle { assertEquals("series", nav.currentDestination?.route) }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // A left key press from a focused tile reaches the menu, whose Series entry is clicked
        // next.
        rule.onAllNodesWithText("Código Cero")[0].requestFocus().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.onNodeWithText("Series").performClick()
        // A plain menu visit must leave no open_series_id in home's saved state, so the series
        // route gets no series to open.
        rule.runOnIdle {
            assertEquals("series", nav.currentDestination?.route)
            assertEquals(null, nav.getBackStackEntry("home").savedStateHandle.get<Int>("open_series_id"))
        }
    }
}
