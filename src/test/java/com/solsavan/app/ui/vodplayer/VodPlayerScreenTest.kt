/*
 * Plays a two-episode playlist of series 2001 and checks seeking, moving to the next episode,
 * saving progress when the screen closes, and resuming from that position. Time is simulated:
 * hostCreatesSurface fires the surface callbacks that Robolectric never fires, and play advances
 * the main looper's clock. The screen is shown only while the `url` state is non-null, so setting
 * it to null disposes the player, and setting it back opens a fresh one.
 */
package com.solsavan.app.ui.vodplayer

import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.TestServer
import com.solsavan.app.data.player.VodPlaylist
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.StringsEN
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class VodPlayerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val base = TestServer.start()

    /** Robolectric draws no surface: the test does what Android does once the player's view is shown. */
    private fun hostCreatesSurface() = rule.runOnIdle {
        // A depth-first search of the view tree that returns the first SurfaceView found.
        fun find(v: View): SurfaceView? = v as? SurfaceView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val holder = shadowOf(find(rule.activity.window.decorView)!!).fakeSurfaceHolder
        // Loops over a copy of the callbacks, so a callback that registers or removes one during
        // surfaceCreated cannot disturb the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    private fun play(seconds: Long) {
        // Moves the main looper's clock forward, so the player's position advances by that many
        // seconds without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    private fun waitForText(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun seeksGoesToTheNextEpisodeAndResumesWhereItWasLeft() {
        val ep = { id: Int, n: Int, t: String ->
            VodPlaylist.Ep("$base/series/demo/demo123/$id.mkv", "Puerto Sombrío - T2E$n $t", null, "Puerto Sombrío", 2, n, t)
        }
        VodPlaylist.episodes = listOf(ep(30004, 1, "El regreso"), ep(30005, 2, "Niebla"))
        VodPlaylist.seriesId = 2001
        // Held as Compose state, so changing it from runOnIdle recomposes and adds or removes
        // VodPlayerScreen.
        var url by mutableStateOf<String?>(VodPlaylist.episodes[0].url)
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides StringsEN) {
                // The close callback clears `url`, which removes the screen just as the test does
                // below.
                url?.let { VodPlayerScreen(it, "Puerto Sombrío - T2E1 El regreso", { url = null }, "series") }
            }
        }
        hostCreatesSurface()
        // 48 × 60 + 20 = 2 900 s remain at position 0.
        waitForText("-48:20") // 2 900 s, the length the panel sends
        play(20)
        rule.onNodeWithText("0:20").assertExists()
        rule.onNodeWithText("Forward 10s").performClick()
        // 20 s played plus the 10 s skip gives 0:30.
        rule.onNodeWithText("0:30").assertExists()

        rule.onNodeWithText("Next episode").performClick()
        rule.onNodeWithText("Puerto Sombrío - T2E2 Niebla").assertExists()
        // 46 × 60 = 2 760 s, the length expected for the second episode.
        waitForText("-46:00")
        play(25)
        val niebla = VodPlaylist.episodes[1].url
        rule.runOnIdle { url = null }
        // Progress is stored in milliseconds: the expected value is 25 000 ms, which divides to 25
        // s after 25 s of play.
        rule.runOnIdle { assertEquals(25L, VodProgressStore.positionOf(niebla) / 1000) }

        rule.runOnIdle { url = niebla }
        hostCreatesSurface()
        // Reopening the same URL starts at the saved position, so the clock must show 0:25.
        waitForText("0:25")
    }
}
