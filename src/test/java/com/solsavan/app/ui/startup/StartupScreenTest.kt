/*
 * Runs the real startup destination inside a small NavHost whose home and mobile routes only show
 * a marker text, so reaching them proves where startup navigated. startAsDemo signs the demo
 * account in through AppAuthService, stores its credentials and token in the app's profileManager,
 * sets the "tv" mode, runs an optional hook, and then passes the install-permission step. One test
 * follows the full path: both notices, the catalogue, the saved device limit and the heartbeat.
 * The other points notices at an unusable address and stores an outdated password, expecting the
 * catalogue to load anyway and validation to save the server's password.
 */
package com.solsavan.app.ui.startup

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.TestServer
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.auth.AppAuthService
import com.solsavan.app.data.auth.AppLoginResult
import com.solsavan.app.data.config.AppModeStore
import com.solsavan.app.data.notices.NoticesService
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.nav.startupDestination
import com.solsavan.app.ui.theme.StringsES
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class StartupScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /** Signs the demo account in (its password as stored: [password]) and opens startup past the install step. */
    private fun startAsDemo(password: String = "demo123", beforeStart: () -> Unit = {}): TopPlayerApp {
        // Assumes the test application is TopPlayerApp, whose profileManager holds the stored
        // account.
        val app = rule.activity.application as TopPlayerApp
        runBlocking {
            val login = AppAuthService.login("demo", "demo123") as AppLoginResult.Success
            // Storing a different password lets a test start with stale credentials; the token is
            // still the one from the real sign-in.
            app.profileManager.save(login.creds.copy(password = password))
            app.profileManager.saveToken(login.token)
            AppModeStore.setMode(app, "tv")
        }
        // Runs after the account is saved but before anything is composed, so a hook can warm a
        // client or clear shared state first.
        beforeStart()
        rule.setContent {
            val nav = rememberNavController()
            // Starts as null until the stored credentials are read, so startupDestination receives
            // them as state.
            val creds = app.profileManager.credentials.collectAsState(initial = null)
            NavHost(nav, "startup") {
                composable("startup", content = startupDestination(app.profileManager, nav, creds))
                composable("home") { Text("HOME") }
                composable("mobile") { Text("MOBILE") }
            }
        }
        // Robolectric grants no install permission: that step comes first
        rule.waitUntilAtLeastOneExists(hasText(StringsES.notNow), 10_000)
        Thread.sleep(500)
        rule.onNodeWithText(StringsES.notNow).performClick()
        return app
    }

    @Test
    fun startupShowsNoticesLoadsTheCatalogueAndGoesHome() {
        // The returned base address is used below to read the heartbeat log.
        val base = TestServer.start()
        // warms the client, so the screen's fetch ends well inside its 2.2 s
        val app = startAsDemo { runBlocking { NoticesService.fetchActive() } }

        // the two active notices, one by one
        rule.waitUntilAtLeastOneExists(hasText("Nuevos canales"), 10_000)
        // The first notice is closed with "Cerrar", which lets the second one appear.
        rule.onNodeWithText("Cerrar").performClick()
        rule.waitUntilAtLeastOneExists(hasText("Mantenimiento"), 10_000)
        rule.onNodeWithText("Ahora no").performClick()

        rule.waitUntilAtLeastOneExists(hasText("HOME"), 15_000)
        assertTrue(ContentRepository.loaded)
        // The loaded catalogue is expected to hold 6 live streams.
        assertEquals(6, ContentRepository.live.value!!.streams.size)
        // validation saved the account's device limit; the heartbeat pinged
        assertEquals(3, runBlocking { app.profileManager.maxDevicesOrNull() })
        // The heartbeat is sent in the background, so the test polls the GET listing of recorded
        // pings until one carries the username demo.
        rule.waitUntil(10_000) { URL("$base/api/app/heartbeat").readText().contains("\"username\":\"demo\"") }
    }

    @Test
    fun aRotatedPasswordIsSavedAndWithoutNoticesTheCatalogueStillLoads() {
        val base = TestServer.start()
        // Port 1 on loopback is expected to refuse the connection, so fetching notices fails and
        // startup must go on without them.
        System.setProperty("topplayer.notices", "http://127.0.0.1:1") // no notices to show
        try {
            // Clearing ContentRepository before startup makes the catalogue load again instead of
            // staying from an earlier test.
            val app = startAsDemo("old") { ContentRepository.clear() }
            rule.waitUntilAtLeastOneExists(hasText("HOME"), 15_000)
            assertTrue(ContentRepository.loaded)
            // validation saved the password that the server rotated
            assertEquals("demo123", runBlocking { app.profileManager.currentOrNull()!!.password })
        } finally {
            // Restores the notices address to the TestServer base, so later tests get notices
            // again.
            System.setProperty("topplayer.notices", base)
        }
    }
}
