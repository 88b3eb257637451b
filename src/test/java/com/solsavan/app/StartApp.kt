package com.solsavan.app

import android.app.UiModeManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the stand-in server, then MainActivity under Robolectric (the host) with the real
 * TopPlayerApp, on a TV (-Ddevice=mobile: a phone). It runs the steps of -Dsteps (separated by ";"): `click:TEXT`,
 * `type:LABEL=VALUE`, `wait:TEXT`, `back`, `restart` (close the app and start it again); after the start and each step
 * it prints the texts on screen, and at the end it saves a PNG of it (-Dscreenshot, default target/start/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val app = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = launch(System.getProperty("device", "tv"))
        settle()
        printScreen("start")
        System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            runStep(app, scenario, step)
            settle()
            printScreen(step)
        }
        val png = File(System.getProperty("screenshot", "target/start/screen.png"))
        saveScreen(app, scenario[0], png)
        println("screen saved to ${png.absolutePath}")
    }

    private fun settle() {
        app.waitForIdle()
        Thread.sleep(1500)
        app.waitForIdle()
    }

    private fun printScreen(title: String) {
        println("── $title ──")
        screenTexts(app).forEach { println("  $it") }
    }

    companion object {
        /** Starts the stand-in server, then MainActivity on a "tv" or "mobile" device; the scenario sits in the array. */
        fun launch(device: String): Array<ActivityScenario<MainActivity>> {
            TestServer.start()
            val ui = ApplicationProvider.getApplicationContext<TopPlayerApp>().getSystemService(UiModeManager::class.java)
            shadowOf(ui).setCurrentModeType(
                if (device == "tv") Configuration.UI_MODE_TYPE_TELEVISION else Configuration.UI_MODE_TYPE_NORMAL)
            return arrayOf(ActivityScenario.launch(MainActivity::class.java))
        }

        fun runStep(app: ComposeTestRule, scenario: Array<ActivityScenario<MainActivity>>, step: String) {
            val arg = step.substringAfter(':')
            when (step.substringBefore(':')) {
                "click" -> app.onAllNodesWithText(arg, useUnmergedTree = true)[0].performClick()
                "type" -> app.onAllNodes(hasSetTextAction() and hasText(arg.substringBefore('=')))[0]
                    .performTextInput(arg.substringAfter('='))
                "wait" -> app.waitUntil(15_000) {
                    app.onAllNodesWithText(arg, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
                }
                "back" -> scenario[0].onActivity { it.onBackPressedDispatcher.onBackPressed() }
                "restart" -> { scenario[0].close(); scenario[0] = ActivityScenario.launch(MainActivity::class.java) }
                else -> error("unknown step $step")
            }
        }

        /** Every text and field value on screen, in tree order. */
        fun screenTexts(app: ComposeTestRule): List<String> =
            app.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            }.filter { it.isNotBlank() }

        fun saveScreen(app: ComposeTestRule, scenario: ActivityScenario<MainActivity>, png: File) {
            app.waitForIdle()
            lateinit var shot: Bitmap
            scenario.onActivity {
                val decor = it.window.decorView
                shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(shot))
            }
            png.parentFile?.mkdirs()
            png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
