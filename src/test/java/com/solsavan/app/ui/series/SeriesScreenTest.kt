/*
 * Opens series 2001 at its second season against the local TestServer and checks that clicking an
 * episode plays it and loads the whole series into VodPlaylist. The play callback copies its four
 * arguments into `played`, so the assertions can compare the URL, the title, the poster and the
 * type in one list. After playback, the test polls TrendingService until the series shows up in
 * the trending list, because that record arrives asynchronously.
 */
package com.solsavan.app.ui.series

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.TestServer
import com.solsavan.app.data.player.VodPlaylist
import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.StringsEN
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class SeriesScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * TestServer.start() gives the base URL that both the credentials and the expected stream and
     * image addresses are built on.
     */
    private val base = TestServer.start()
    private val creds = XtreamCredentials(base, "demo", "demo123")

    /**
     * Counts matching nodes instead of asserting, so it can be polled inside waitUntil and used in
     * assertFalse without throwing.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun opensAtSeasonTwoAndPlaysAnEpisodeWithItsSeriesAsPlaylist() {
        var played = emptyList<String?>()
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides StringsEN) {
                SeriesScreen(creds, {}, { url, title, poster, type -> played = listOf(url, title, poster, type) }, 2001, 2, 1)
            }
        }
        rule.waitUntil(10_000) { shown("1. El regreso") }
        rule.onNodeWithText("2. Niebla").assertExists()
        // Episodes of season 1 must not be listed while season 2 is open.
        assertFalse(shown("1. La llegada"))

        rule.onNodeWithText("1. El regreso").performClick()
        assertEquals(listOf("$base/series/demo/demo123/30004.mkv", "Puerto Sombrío - T2E1 El regreso",
            "$base/img/e30004.jpg", "series"), played)
        // every season in order, the played episode current: next comes the rest of season 2
        assertEquals(listOf("La llegada", "El faro", "Marea baja", "El regreso", "Niebla"), VodPlaylist.episodes.map { it.epTitle })
        // In the flattened list, La llegada, El faro and Marea baja take indexes 0 to 2, so El
        // regreso, the played episode, is at 3.
        assertEquals(3, VodPlaylist.index)
        assertEquals(2001, VodPlaylist.seriesId)
        // Polls until the trending series for this service id include item "2001", since recording
        // the view finishes after the click returns.
        rule.waitUntil(10_000) {
            runBlocking { TrendingService.getTrending(creds.serviceId) }?.series.orEmpty().any { it.itemId == "2001" }
        }
    }
}
