/*
 * Checks the mode picker on Robolectric's phone-like device. Choosing TV shows the error and
 * stores nothing, while the mobile choice is stored through AppModeStore. storedMode reads the
 * first value of the store's flow under runBlocking, so the tests can check it between UI steps.
 */
package com.solsavan.app.ui.modeselection

import androidx.activity.ComponentActivity
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.data.config.AppModeStore
import com.solsavan.app.ui.theme.StringsES
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ModeSelectionScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val s = StringsES

    private fun storedMode() = runBlocking { AppModeStore.getMode(rule.activity).first() }

    @Test
    fun onlyTheDevicesModeIsAcceptedAndItIsStored() {
        rule.setContent {
            // as the nav graph joins it: the chosen mode goes to AppModeStore
            val scope = rememberCoroutineScope()
            // setMode runs in the composition's scope, so it can finish after the click returns.
            // This is why the final check polls.
            ModeSelectionScreen(onSelect = { mode -> scope.launch { AppModeStore.setMode(rule.activity, mode) } })
        }
        // Robolectric runs as a phone: picking TV shows the error and the button stays disabled
        rule.onNodeWithText(s.modeTV).performClick()
        // Clicking the wrong-device text must store nothing either.
        rule.onNodeWithText(s.modeWrongDeviceDesc).performClick()
        // waitForIdle lets any launched write settle first, so a null read means nothing was
        // stored.
        rule.waitForIdle()
        assertNull(storedMode())

        rule.onNodeWithText(s.modeMobile).performClick()
        rule.onNodeWithText(s.modeContinueMobile).performClick()
        // The phone choice is stored as the string mobile.
        rule.waitUntil(10_000) { storedMode() == "mobile" }
    }
}
