package com.solsavan.app.ui.mobile

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import com.solsavan.app.TestServer
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.StringsES
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class MobileAppTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val creds = XtreamCredentials(TestServer.start(), "demo", "demo123")
    private val played = mutableListOf<String>()

    private fun loadCatalogue() = runBlocking { ContentRepository.preload(rule.activity, creds) }

    @Test
    fun homeShowsCatalogueAndRecentChannel() {
        loadCatalogue()
        RecentChannelsStore.add(202, "Fútbol TV", null)
        rule.setContent {
            CompositionLocalProvider(LocalStrings provides StringsES) {
                MobileHomeScreen(creds, { id, name -> played += "live $id $name" },
                    { url, title, _ -> played += "movie $url $title" }, { played += "series $it" })
            }
        }
        rule.onNodeWithText("Recientemente visto").assertExists()
        rule.onNodeWithText("Fútbol TV").performClick()
        rule.onNodeWithText("Ver ahora").performClick()
        rule.onNodeWithText("Archivo Perdido").performClick()
        rule.onNodeWithText("Puerto Sombrío").performClick()
        assertEquals(listOf("live 202 Fútbol TV", "movie ${creds.baseUrl}/movie/demo/demo123/1004.mp4 Vecinos en Apuros",
            "movie ${creds.baseUrl}/movie/demo/demo123/1006.mp4 Archivo Perdido", "series 2001"), played)
    }
}
