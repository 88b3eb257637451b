/*
 * Tests the movies screen on its own, with English texts, over the catalogue from TestServer. It
 * covers category and search filters on the grid, and a detail page that plays and reports to
 * trending. The play callback keeps its four arguments in played, so the test can check URL, title
 * and type.
 */
package com.solsavan.app.ui.movies

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.TestServer
import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.StringsEN
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class MoviesScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val base = TestServer.start()
    private val creds = XtreamCredentials(base, "demo", "demo123")
    /**
     * Holds url, title, poster and type from the last play, in that order. It stays empty until
     * Play is tapped.
     */
    private var played = emptyList<String?>()

    /**
     * True when at least one node has the text. It is used as a polled condition, not as an
     * assertion.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun open() {
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides StringsEN) {
                // The second argument is an empty callback; the trailing lambda records the play.
                MoviesScreen(creds, {}) { url, title, poster, type -> played = listOf(url, title, poster, type) }
            }
        }
        rule.waitUntil(10_000) { shown("Boda Sorpresa") }
    }

    @Test
    fun aCategoryNarrowsTheGridAndSearchNarrowsItFurther() {
        open()
        rule.onAllNodesWithText("Acción").onFirst().performClick() // the chip, above the rows
        // Waiting for a film outside Acción to vanish shows that the filter has applied; the three
        // action films must remain.
        rule.waitUntil { !shown("Boda Sorpresa") }
        assertTrue(shown("Horizonte Rojo") && shown("La Última Frontera") && shown("Código Cero"))
        // Search works within the chosen category: "cero" leaves only Código Cero, and the results
        // header counts 1.
        rule.onNode(hasSetTextAction()).performTextInput("cero")
        rule.waitUntil { !shown("Horizonte Rojo") }
        assertTrue(shown("Código Cero") && shown("Resultados (1)"))
        assertFalse(shown("La Última Frontera"))
    }

    @Test
    fun aMoviesDetailShowsItsPlotAndPlays() {
        open()
        // The first node is taken because the title can appear in more than one place on the
        // screen.
        rule.onAllNodesWithText("Código Cero").onFirst().performClick()
        rule.waitUntil(10_000) { shown("Una hacker descubre un fallo que puede apagar la ciudad.") }
        // The detail must show the plot, cast and director from the server.
        assertTrue(shown("Cast: Sara Vidal") && shown("Director: Tomás Rey"))
        rule.onNodeWithText("Play").performClick()
        // The URL is built from the base, /movie/, user, password and stream 1003 with mp4. The
        // poster, the third value, is not checked.
        assertEquals(listOf("$base/movie/demo/demo123/1003.mp4", "Código Cero"), played.take(2))
        assertEquals("movie", played[3])
        // The trending report can land after the tap, so TrendingService is polled until 1003 is
        // among the movies.
        rule.waitUntil(10_000) {
            runBlocking { TrendingService.getTrending(creds.serviceId) }?.movies.orEmpty().any { it.itemId == "1003" }
        }
    }
}
