/*
 * Checks that choosing a language from settings changes the texts on screen. The content collects
 * LanguageStore's flow and provides the matching strings through LocalStrings. A local flag
 * switches between SettingsScreen and LanguageSelectionScreen. The texts change only because the
 * choice is stored and the flow emits it again.
 */
package com.solsavan.app.ui.language

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.data.language.LanguageStore
import com.solsavan.app.ui.settings.SettingsScreen
import com.solsavan.app.ui.theme.AppLanguage
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.StringsEN
import com.solsavan.app.ui.theme.StringsES
import com.solsavan.app.ui.theme.stringsForLanguage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class LanguageSelectionTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun languageChosenFromSettingsSwitchesTheTexts() {
        rule.setContent {
            // as MainActivity provides the texts; settings opens the language screen, which goes back when done
            val lang by LanguageStore.flow(rule.activity).collectAsState(initial = AppLanguage.ES)
            // stringsForLanguage maps the collected language to a strings set. A new stored value
            // therefore recomposes everything below with new texts.
            CompositionLocalProvider(LocalStrings provides stringsForLanguage(lang)) {
                // remember keeps the flag across recompositions, including the one the language
                // change triggers.
                var choosing by remember { mutableStateOf(false) }
                // Both callbacks clear the flag, so confirming a language returns to settings just
                // as back does.
                if (choosing) LanguageSelectionScreen(showBack = true, onBack = { choosing = false }, onSelected = { choosing = false })
                else SettingsScreen(onNavigate = {}, onLanguage = { choosing = true })
            }
        }
        rule.onNodeWithText(StringsES.settingsTitle).assertExists()
        // The settings row shows the current language with its flag. Clicking it sets choosing,
        // which opens the selection screen.
        rule.onNodeWithText("🇪🇸 Idioma · Español").performClick()
        rule.onNodeWithText("English").performClick()
        // Continue confirms the choice through onSelected, which returns to settings.
        rule.onNodeWithText("Continue").performClick()
        // back on settings, now in English
        rule.waitUntilAtLeastOneExists(hasText(StringsEN.settingsTitle), 10_000)
        rule.onNodeWithText(StringsEN.settingsLogout).assertExists()
        // The same settings row now names English with its own flag.
        rule.onNodeWithText("🇬🇧 Language · English").assertExists()
    }
}
