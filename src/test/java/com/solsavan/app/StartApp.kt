package com.solsavan.app

import android.app.UiModeManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the stand-in server, then MainActivity under Robolectric (the host) with the real
 * TopPlayerApp, on a TV (-Ddevice=mobile: a phone). It runs the steps of -Dsteps (separated by ";"): `click:TEXT`,
 * `type:LABEL=VALUE`, `wait:TEXT`, `back`, `restart` (close the app and start it again); after the start and each step
 * it prints the texts on screen, and at the end it saves a PNG of it (-Dscreenshot, default target/start/screen.png).
 * -DversionCode=N installs the app as build N (the manifest's is 1; from 2 on, the stand-in's release is no update).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val host = Host(System.getProperty("device", "tv"), System.getProperty("versionCode"))
        host.settle()
        host.print("start")
        val png = File(System.getProperty("screenshot", "target/start/screen.png"))
        try {
            System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
                host.run(step)
                host.print(step)
            }
        } finally {
            host.save(png)
            println("screen saved to ${png.absolutePath}")
        }
    }
}

/** MainActivity under Robolectric, driven as a user drives it: through what its screens show (their semantics). */
class Host(device: String, versionCode: String? = null) {
    private val roots = mutableListOf<ViewRootForTest>()
    var scenario: ActivityScenario<MainActivity>

    init {
        TestServer.start()
        val app = ApplicationProvider.getApplicationContext<TopPlayerApp>()
        @Suppress("DEPRECATION")
        if (versionCode != null) shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = versionCode.toInt()
        RuntimeEnvironment.setQualifiers(if (device == "tv") "w960dp-h540dp-land-mdpi" else "w360dp-h740dp-port-xhdpi")
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(
            if (device == "tv") Configuration.UI_MODE_TYPE_TELEVISION else Configuration.UI_MODE_TYPE_NORMAL)
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Lets the app run for a while: main-thread work, frames, timers and the network. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            roots.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
            Thread.sleep(10)
        }
    }

    /** The shown nodes, merged as a user sees them. */
    fun nodes(): List<SemanticsNode> = roots.filter { it.view.isAttachedToWindow }
        .onEach { it.measureAndLayoutForTest() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text and field value on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }.filter { it.isNotBlank() }

    fun run(step: String) {
        val arg = step.substringAfter(':')
        when (step.substringBefore(':')) {
            "click" -> {
                val node = nodes().firstOrNull { arg in it.texts() && SemanticsActions.OnClick in it.config }
                    ?: error("nothing to click shows \"$arg\"")
                node.config[SemanticsActions.OnClick].action?.invoke()
            }
            "type" -> {
                val node = nodes().firstOrNull { SemanticsActions.SetText in it.config && arg.substringBefore('=') in it.texts() }
                    ?: error("no field \"${arg.substringBefore('=')}\"")
                node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(arg.substringAfter('=')))
            }
            "wait" -> {
                val end = System.currentTimeMillis() + 15_000
                while (texts().none { arg in it }) {
                    check(System.currentTimeMillis() < end) { "\"$arg\" did not show" }
                    settle(100)
                }
            }
            "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            "restart" -> { scenario.close(); roots.clear(); scenario = ActivityScenario.launch(MainActivity::class.java) }
            else -> error("unknown step $step")
        }
        settle()
    }

    fun print(title: String) {
        println("── $title ──")
        texts().forEach { println("  $it") }
    }

    fun save(png: File) {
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
