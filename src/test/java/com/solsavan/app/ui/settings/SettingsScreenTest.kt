/*
 * Walks the change-PIN dialog through a wrong current PIN, a new PIN that is too short, and a
 * valid change, then confirms through ParentalStore that the new PIN is accepted. Labels come from
 * StringsES, and no strings are provided to the composition, so the test relies on the screen
 * showing those Spanish texts by default.
 */
package com.solsavan.app.ui.settings

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.data.parental.ParentalStore
import com.solsavan.app.ui.theme.StringsES
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val s = StringsES

    @Test
    fun pinChangeRefusesWrongCurrentAndShortNewPin() {
        rule.setContent { SettingsScreen(onNavigate = {}) }
        rule.onNodeWithText(s.changePinButton).performClick()

        // The current-PIN field is found by the text changePinTitle, and the new-PIN field by
        // changePinNew.
        rule.onNodeWithText(s.changePinTitle).performTextInput("1111")
        rule.onNodeWithText(s.changePinNew).performTextInput("5678")
        rule.onNodeWithText(s.save).performClick()
        rule.onNodeWithText(s.changePinWrong).assertExists()

        // the default PIN is 0000
        rule.onNodeWithText(s.changePinTitle).performTextReplacement("0000")
        // Replacement, not input, so each field holds exactly the new text instead of having it
        // appended to what was typed before.
        rule.onNodeWithText(s.changePinNew).performTextReplacement("12")
        rule.onNodeWithText(s.save).performClick()
        rule.onNodeWithText(s.changePinTooShort).assertExists()

        rule.onNodeWithText(s.changePinNew).performTextReplacement("5678")
        rule.onNodeWithText(s.save).performClick()
        rule.onNodeWithText(s.profilePinUpdated).assertExists()
        // ParentalStore is checked directly, so the dialog must have saved the PIN and not only
        // shown the success message.
        assertTrue(ParentalStore.check("5678"))
    }
}
