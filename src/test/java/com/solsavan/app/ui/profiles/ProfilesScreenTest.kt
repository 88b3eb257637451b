/*
 * Drives the watch-profile screen for a signed-in account against the server from TestServer. It
 * creates three profiles, renames one, deletes one and picks one. The test first signs in through
 * AppAuthService and stores the credentials and token in the app's ProfileManager. After each step
 * it checks WatchProfileStore, and at the end it reads the server's list with the same bearer
 * token.
 */
package com.solsavan.app.ui.profiles

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.TestServer
import com.solsavan.app.TopPlayerApp
import com.solsavan.app.data.auth.AppAuthService
import com.solsavan.app.data.auth.AppLoginResult
import com.solsavan.app.data.profile.WatchProfileStore
import com.solsavan.app.ui.theme.StringsES
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class ProfilesScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val s = StringsES

    /**
     * A profile counts only once it is listed by name and its id no longer starts with local-.
     */
    private fun confirmed(name: String) = WatchProfileStore.profiles.value.any { it.name == name && !it.id.startsWith("local-") }

    @Test
    fun createRenameDeleteAndPickProfiles() {
        val base = TestServer.start()
        val app = rule.activity.application as TopPlayerApp
        // signed in as demo, whose account has no profiles yet
        val token = runBlocking {
            // The cast fails the test unless login returns Success.
            val login = AppAuthService.login("demo", "demo123") as AppLoginResult.Success
            // The credentials and the token are both stored before composing, so the screen starts
            // from this account.
            app.profileManager.save(login.creds)
            app.profileManager.saveToken(login.token)
            login.token
        }
        var picked = false
        rule.setContent { ProfilesScreen(onProfileSelected = { picked = true }) }

        // Each name gets an avatar chosen by content description. Waiting for each profile to be
        // confirmed before adding the next keeps the creations in order.
        for ((name, avatar) in listOf("Ana" to "Gato", "Leo" to "Perro", "Max" to "Lobo")) {
            rule.onNodeWithText(s.profileAdd).performClick()
            rule.onNodeWithText(s.profileName).performTextInput(name)
            rule.onNodeWithContentDescription(avatar).performClick()
            rule.onNodeWithText(s.create).performClick()
            rule.waitUntil(10_000) { confirmed(name) }
        }
        // three is the most: no add tile any more
        rule.onNodeWithText(s.profileAdd).assertDoesNotExist()

        // In manage mode, a tap on a profile opens its name for editing; saving renames Ana to
        // Bea.
        rule.onNodeWithText(s.profileManage).performClick()
        rule.onNodeWithText("Ana").performClick()
        rule.onNodeWithText(s.profileName).performTextReplacement("Bea")
        rule.onNodeWithText(s.save).performClick()
        rule.onNodeWithText("Leo").performClick()
        // Deleting asks for confirmation, which is accepted here.
        rule.onNodeWithText(s.delete).performClick()
        rule.onNodeWithText(s.accept).performClick()
        rule.onNodeWithText("Leo").assertDoesNotExist()
        // With two profiles left, the add tile is back.
        rule.waitUntilAtLeastOneExists(hasText(s.profileAdd))

        // Tapping Bea now picks it and calls onProfileSelected.
        rule.onNodeWithText("Bea").performClick()
        rule.waitUntil(5_000) { picked }
        assertEquals("Bea", WatchProfileStore.selectedOrNull()!!.name)
        // The stored avatar is an index into Avatars.list: the entry whose second value is Gato,
        // which was chosen for Ana before the rename.
        assertEquals(Avatars.list.indexOfFirst { it.second == "Gato" }, WatchProfileStore.selectedOrNull()!!.avatar)
        // the server keeps the account's list
        rule.waitUntil(10_000) {
            // A fresh connection is opened on each poll. The list must name Bea and Max and must
            // name neither Leo nor the old name Ana.
            val c = URL("$base/api/app/profiles").openConnection() as HttpURLConnection
            c.setRequestProperty("Authorization", "Bearer $token")
            val list = c.inputStream.bufferedReader().readText()
            list.contains("\"Bea\"") && list.contains("\"Max\"") && !list.contains("\"Leo\"") && !list.contains("\"Ana\"")
        }
    }
}
