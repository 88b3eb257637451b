package com.solsavan.app

import android.app.UiModeManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/**
 * The start command (README): the stand-in server, then MainActivity under Robolectric (the host) with the real
 * TopPlayerApp, on a TV (-Ddevice=mobile: a phone). It runs the steps of -Dsteps (separated by ";"): `click:TEXT`
 * (a text or an icon's description), `longclick:TEXT`, `type:LABEL=VALUE`, `wait:TEXT` (each waits up to 15 s for
 * its text), `key:NAME` (a remote's key: DPAD_LEFT, DPAD_CENTER, …), `tap` (the middle of the screen), `back`,
 * `restart` (close the app and start it again); after the start and each step it prints the texts on screen, and at
 * the end it saves a PNG of it (-Dscreenshot, default target/start/screen.png). -DversionCode=N installs the app as
 * build N (the manifest's is 1; from 2 on, the stand-in's release is no update).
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
    private val surfaces = mutableSetOf<SurfaceView>()
    var scenario: ActivityScenario<MainActivity>

    init {
        TestServer.start()
        val app = ApplicationProvider.getApplicationContext<TopPlayerApp>()
        @Suppress("DEPRECATION")
        if (versionCode != null) shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = versionCode.toInt()
        RuntimeEnvironment.setQualifiers(if (device == "tv") "w960dp-h540dp-land-mdpi" else "w360dp-h740dp-port-xhdpi")
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(
            if (device == "tv") Configuration.UI_MODE_TYPE_TELEVISION else Configuration.UI_MODE_TYPE_NORMAL)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, device == "tv")
        // A TV has no touch screen: its windows are not in touch mode, so focus can move with the keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(device != "tv")
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Lets the app run for a while: main-thread work, frames, timers and the network. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // The clock moves on 50 ms, then at most 500 due tasks run: each frame moves the clock on by itself, so
            // an endless animation (a spinner) would keep idleFor busy for ever.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
            val looper = shadowOf(Looper.getMainLooper())
            var tasks = 0
            while (!looper.isIdle && tasks++ < 500) looper.runOneTask()
            roots.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest(); createSurfaces(it.view.rootView) }
            Thread.sleep(10)
        }
    }

    /** Robolectric draws no surface: a newly shown SurfaceView's callbacks hear that its surface is created, as on Android. */
    private fun createSurfaces(view: View) {
        surfaces.retainAll { it.isAttachedToWindow }
        if (view is SurfaceView && surfaces.add(view)) shadowOf(view).fakeSurfaceHolder.let { h -> h.callbacks.toList().forEach { it.surfaceCreated(h) } }
        if (view is ViewGroup) (0 until view.childCount).forEach { createSurfaces(view.getChildAt(it)) }
    }

    /** The shown activity (not through scenario.onActivity: it waits for an idle main looper, which a spinner never gives). */
    private fun activity() = roots.first { it.view.isAttachedToWindow }.view.context as MainActivity

    /** The shown nodes, merged as a user sees them. */
    fun nodes(): List<SemanticsNode> = roots.filter { it.view.isAttachedToWindow }
        .onEach { it.measureAndLayoutForTest() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text and field value on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }.filter { it.isNotBlank() }

    /** The first node that [matches], waiting up to 15 s for it to show. */
    private fun find(failure: String, matches: (SemanticsNode) -> Boolean): SemanticsNode {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            nodes().firstOrNull(matches)?.let { return it }
            check(System.currentTimeMillis() < end) { failure }
            settle(100)
        }
    }

    fun run(step: String) {
        val arg = step.substringAfter(':')
        when (step.substringBefore(':')) {
            "click" -> {
                val node = find("nothing to click shows \"$arg\"") { n ->
                    (n.texts() + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).any { it.trim() == arg } &&
                        SemanticsActions.OnClick in n.config
                }
                node.config[SemanticsActions.OnClick].action?.invoke()
            }
            "longclick" -> find("nothing to hold shows \"$arg\"") { arg in it.texts() && SemanticsActions.OnLongClick in it.config }
                .config[SemanticsActions.OnLongClick].action?.invoke()
            "type" -> {
                val node = find("no field \"${arg.substringBefore('=')}\"") { SemanticsActions.SetText in it.config && arg.substringBefore('=') in it.texts() }
                node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(arg.substringAfter('=')))
            }
            "wait" -> find("\"$arg\" did not show") { node -> node.texts().any { arg in it } }
            "key" -> KeyEvent.keyCodeFromString("KEYCODE_$arg").let { code ->
                val root = roots.last { it.view.isAttachedToWindow }
                listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { root.sendKeyEvent(ComposeKeyEvent(KeyEvent(it, code))) }
            }
            "tap" -> roots.last { it.view.isAttachedToWindow }.view.let { v ->
                val time = SystemClock.uptimeMillis()
                listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                    v.dispatchTouchEvent(MotionEvent.obtain(time, time, it, v.width / 2f, v.height / 2f, 0))
                }
            }
            "back" -> activity().onBackPressedDispatcher.onBackPressed()
            "restart" -> { scenario.close(); roots.clear(); scenario = ActivityScenario.launch(MainActivity::class.java) }
            else -> error("unknown step $step")
        }
        settle()
    }

    fun print(title: String) {
        println("── $title ──")
        texts().forEach { println("  $it") }
        // What the app hands to other apps (the installer, system settings), as Android would start them.
        generateSequence { shadowOf(ApplicationProvider.getApplicationContext<TopPlayerApp>()).nextStartedActivity }
            .forEach { println("  → starts ${it.action} ${it.data ?: ""} ${it.type ?: ""}") }
    }

    fun save(png: File) {
        val decor = activity().window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        png.parentFile?.mkdirs()
        png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
