/*
 * Checks that a newer release found by UpdateManager.check shows UpdateOverlay, and that Install
 * downloads the package and opens the system installer on it. The content collects UpdateManager's
 * available and progress flows and launches downloadAndInstall from a composition scope.
 * Robolectric's shadow application records the started activity, so the test can inspect the
 * install intent, and the downloaded file is compared byte for byte with the one the TestServer
 * serves.
 */
package com.solsavan.app.update

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.solsavan.app.TestServer
import java.io.File
import java.net.URL
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateOverlayTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun newerReleaseShowsTheOverlayAndInstallOpensTheInstallerOnTheDownload() {
        val base = TestServer.start()
        // the app is version 1; the backend's newest release is 2
        runBlocking { UpdateManager.check() }
        val ctx = rule.activity
        rule.setContent {
            // as MainActivity joins it
            val available by UpdateManager.available.collectAsState()
            val progress by UpdateManager.progress.collectAsState()
            val scope = rememberCoroutineScope()
            available?.let { info ->
                UpdateOverlay(info = info, progress = progress, onInstall = { scope.launch { UpdateManager.downloadAndInstall(ctx, info) } })
            }
        }
        // The overlay shows the release's name and version and its release notes.
        rule.onNodeWithText("TopPlayer 1.1").assertExists()
        rule.onNodeWithText("Guía de canales más rápida y nuevos idiomas.").assertExists()
        rule.onNodeWithText("Instalar").performClick()

        val started = shadowOf(ctx.application)
        // The download runs in a coroutine, so the test polls until an activity has been started.
        rule.waitUntil(10_000) { started.peekNextStartedActivity() != null }
        val intent = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // Masks the flags so only the read-permission bit is checked, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // the FileProvider's address of the downloaded package (cache/updates/, xml/file_paths.xml)
        assertEquals("content://${ctx.packageName}.fileprovider/updates/update.apk", intent.data.toString())
        val downloaded = File(ctx.cacheDir, "updates/update.apk").readBytes()
        // The file in the cache must match the package served under /api/app/update byte for byte.
        assertArrayEquals(URL("$base/api/app/update/topplayer-1.1.apk").readBytes(), downloaded)
        // The progress text must have reached 100 % by the time the installer opens.
        rule.onNodeWithText("Descargando… 100 %").assertExists()
    }
}
