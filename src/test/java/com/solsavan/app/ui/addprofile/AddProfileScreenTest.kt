/*
 * Drives the sign-in screen against the server from TestServer: first an empty submit, then a
 * wrong password, then the right one. After the right password, ProfileManager must hold the user,
 * the base URL, a token and a device limit of 3. The server's heartbeat endpoint must also come to
 * list this device's id.
 */
package com.solsavan.app.ui.addprofile

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.TestServer
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.ui.theme.StringsES
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class AddProfileScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val s = StringsES

    @Test
    fun signInSavesTheLineAndStartsTheHeartbeat_mistakesShowTheirMessage() {
        val base = TestServer.start()
        val app = rule.activity.application as TopPlayerApp
        var connected = false
        // onConnected only flips a local flag. The test polls that flag later because the callback
        // can arrive after the click.
        rule.setContent { AddProfileScreen(profileManager = app.profileManager, onConnected = { connected = true }) }

        // Submitting with both fields empty must show the prompt to enter credentials.
        rule.onNodeWithText(s.loginButton).performClick()
        rule.onNodeWithText(s.loginEnterCredentials).assertExists()

        rule.onNodeWithText(s.loginUser).performTextInput("demo")
        // typed key by key, a space inside the password stays
        listOf("no", " ", "pe").forEach { rule.onAllNodes(hasSetTextAction())[1].performTextInput(it) }
        // The password is made visible before the next check, which looks up the typed text by its
        // value.
        rule.onNodeWithText(s.loginShowPass).performClick()
        rule.onNodeWithText("no pe").assertExists()
        rule.onNodeWithText(s.loginButton).performClick()
        // the server's own message
        rule.waitUntilAtLeastOneExists(hasText("Usuario o contraseña no válidos"), 10_000)

        // performTextReplacement overwrites the wrong password instead of appending to it.
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("demo123")
        rule.onNodeWithText(s.loginButton).performClick()
        rule.waitUntil(10_000) { connected }
        runBlocking {
            assertEquals("demo", app.profileManager.currentOrNull()!!.username)
            assertEquals(base, app.profileManager.currentOrNull()!!.baseUrl)
            assertNotNull(app.profileManager.tokenOrNull())
            // The device limit saved from the sign-in reply is expected to be 3 for this account.
            assertEquals(3, app.profileManager.maxDevicesOrNull())
        }
        val deviceId = app.deviceIdProvider.deviceId
        // The heartbeat endpoint is read as plain text and polled until it contains this device's
        // id. Sign-in alone is not enough to pass this check: the heartbeat has to be running.
        rule.waitUntil(10_000) {
            URL("$base/api/app/heartbeat").readText().contains("\"deviceId\":\"$deviceId\"")
        }
    }
}
