/*
 * Checks the TV player's next-channel control inside TvRoutes. The test fills PlayerState and the
 * start entry's saved state as a channel list would, then navigates to player. Next must move to
 * the following stream in PlayerState.streams, hand its URL to LivePlayerManager and its player,
 * and record both channels as recent.
 */
package com.solsavan.app.ui.player

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.data.player.LivePlayerManager
import com.solsavan.app.data.player.PlayerState
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.ui.TvRoutes
import com.solsavan.app.ui.demoLine
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class PlayerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun nextChannelHandsItsUrlToThePlayerAndIsRecentlyWatched() {
        val creds = demoLine()
        // The player manager is set up with the activity before composing, since the test reads
        // its player afterwards.
        LivePlayerManager.init(rule.activity)
        lateinit var nav: NavHostController
        // Starting at the empty start route leaves the setup below to the test.
        rule.setContent { nav = rememberNavController(); TvRoutes(nav, "start", creds) }
        // what a channel list does before opening the player route
        rule.runOnIdle {
            // Index 0 of the preloaded live list is stream 101, so Next should reach index 1,
            // which is stream 102.
            PlayerState.creds = creds
            PlayerState.streams = ContentRepository.live.value!!.streams
            PlayerState.currentIndex = 0
            // The URL and the name go into the current entry's saved state, the entry the player
            // route is opened from.
            nav.currentBackStackEntry!!.savedStateHandle["stream_url"] = creds.liveStreamUrl(101, "ts")
            nav.currentBackStackEntry!!.savedStateHandle["channel_name"] = "Noticias 24"
            nav.navigate("player")
        }
        // Opening the player starts stream 101.
        rule.runOnIdle { assertEquals(creds.liveStreamUrl(101, "ts"), LivePlayerManager.currentUrl) }

        // A tap on the root brings up the controls that hold the Siguiente button.
        rule.onRoot().performTouchInput { click() }
        rule.onNodeWithText("Siguiente  ▶").performClick()
        rule.runOnIdle {
            val next = creds.liveStreamUrl(102, "ts")
            assertEquals(next, LivePlayerManager.currentUrl)
            // The media item the player holds must carry the same URI, not only the manager's
            // field.
            assertEquals(next, LivePlayerManager.player.currentMediaItem?.localConfiguration?.uri.toString())
            assertEquals(1, PlayerState.currentIndex)
            // Recents list the newest first: 102, then 101.
            assertEquals(listOf(102, 101), RecentChannelsStore.channels.value.map { it.streamId })
        }
    }
}
