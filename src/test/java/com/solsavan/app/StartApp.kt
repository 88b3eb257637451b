package com.solsavan.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the stand-in server, then MainActivity under Robolectric (the host) with the real
 * TopPlayerApp. It runs the steps of -Dsteps (separated by ";"): `click:TEXT`, `type:LABEL=VALUE`, `wait:TEXT`,
 * `back`, `restart`; after the start and each step it prints the texts on screen, and at the end it saves a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    init { TestServer.start() }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        settle()
        printScreen("start")
        System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            runStep(app, step)
            settle()
            printScreen(step)
        }
        val png = File(System.getProperty("screenshot", "target/start/screen.png"))
        saveScreen(app, png)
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
        fun runStep(app: AndroidComposeTestRule<*, MainActivity>, step: String) {
            val arg = step.substringAfter(':')
            when (step.substringBefore(':')) {
                "click" -> app.onAllNodesWithText(arg, useUnmergedTree = true)[0].performClick()
                "type" -> app.onAllNodes(hasSetTextAction() and hasText(arg.substringBefore('=')))[0]
                    .performTextInput(arg.substringAfter('='))
                "wait" -> app.waitUntil(15_000) {
                    app.onAllNodesWithText(arg, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
                }
                "back" -> app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
                "restart" -> app.activityRule.scenario.recreate()
                else -> error("unknown step $step")
            }
        }

        /** Every text and field value on screen, in tree order. */
        fun screenTexts(app: AndroidComposeTestRule<*, *>): List<String> =
            app.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            }.filter { it.isNotBlank() }

        fun saveScreen(app: AndroidComposeTestRule<*, MainActivity>, png: File) {
            val decor = app.activity.window.decorView
            val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            app.runOnUiThread { decor.draw(Canvas(shot)) }
            png.parentFile?.mkdirs()
            png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
