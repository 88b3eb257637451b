/*
 * Hosts the app's Compose UI: it keeps the screen on, initializes the shared LivePlayerManager
 * with this activity, and pauses or stops that player in onStop and onDestroy. At startup it shows
 * the launcher icon on BgBase until the stored app mode and the current profile pick a start
 * route, then hands control to TopPlayerNavGraph. The saved language chooses the string bundle
 * exposed through LocalStrings, and the mode flow also sets screen orientation. Once the graph is
 * shown, UpdateManager is checked and an install overlay appears whenever an update is available.
 */
package com.solsavan.app

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.rememberNavController
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.data.config.AppModeStore
import com.solsavan.app.data.language.LanguageStore
import com.solsavan.app.data.player.LivePlayerManager
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.nav.TopPlayerNavGraph
import com.solsavan.app.ui.theme.AppLanguage
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TopPlayerTheme
import com.solsavan.app.ui.theme.stringsForLanguage
import com.solsavan.app.update.UpdateManager
import com.solsavan.app.update.UpdateOverlay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Pauses rather than stops, so playback can resume after returning; the isInitialized guard
     * and runCatching keep any player error from crashing onStop.
     */
    override fun onStop() {
        super.onStop()
        runCatching {
            if (LivePlayerManager.isInitialized) {
                LivePlayerManager.player.pause()
            }
        }
    }

    /**
     * Stops the player and then clears ContentRepository before super.onDestroy(); the clear still
     * runs if stopping throws, because runCatching absorbs the error.
     */
    override fun onDestroy() {
        runCatching {
            if (LivePlayerManager.isInitialized) {
                LivePlayerManager.player.stop()
            }
        }
        ContentRepository.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Mantener pantalla encendida mientras la app está en pantalla.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Inicializar LivePlayerManager con el Context de la Activity
        LivePlayerManager.init(this)

        // Casting fails with ClassCastException unless the manifest's application class is
        // TopPlayerApp, which supplies profileManager below.
        val app = application as TopPlayerApp

        setContent {
            // La App se mantiene siempre en Light Theme.
            TopPlayerTheme(darkTheme = false) {
                // Recopilar el idioma guardado y decidir el StringResources.
                // Se provee vía CompositionLocalProvider para que todos los consumidores del árbol
                // obtengan el paquete (es/en) con `LocalStrings.current`.
                val ctx = LocalContext.current
                // Until LanguageStore emits, the initial value ES applies, so the first frame may
                // render in Spanish even when English is saved.
                val lang by LanguageStore.flow(ctx).collectAsState(initial = AppLanguage.ES)
                val strings = stringsForLanguage(lang)

                // Any composable below reads the chosen bundle with LocalStrings.current, and a
                // language change recomposes them with the new strings.
                CompositionLocalProvider(LocalStrings provides strings) {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        val navController = rememberNavController()
                        val scope = rememberCoroutineScope()

                        // Observar el modo para ajustar la orientación de la pantalla
                        LaunchedEffect(Unit) {
                            // Collects every mode emission for as long as this composition lives,
                            // so changing the mode later re-orients the activity; a null or
                            // unrecognized mode leaves orientation unspecified.
                            AppModeStore.getMode(ctx).collect { mode ->
                                (ctx as? Activity)?.requestedOrientation = when (mode) {
                                    "mobile" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    "tv" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                    else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                }
                            }
                        }

                        // Determinar la ruta de inicio según el modo guardado y perfil activo
                        var startDestination by remember { mutableStateOf<String?>(null) }

                        // Reads only the first stored mode, so startDestination is decided once
                        // and is not recomputed when the mode changes later. For example, mode
                        // "tv" with a current profile gives "profiles", while a null mode gives
                        // "mode_selection" whatever the profile state.
                        LaunchedEffect(Unit) {
                            val mode = AppModeStore.getMode(ctx).first()
                            startDestination = when {
                                mode == null -> "mode_selection"
                                app.profileManager.currentOrNull() != null -> "profiles"
                                else -> "add_profile"
                            }
                        }

                        val dest = startDestination
                        // A null value means the start route is still being resolved, so the
                        // splash is shown instead of the navigation graph.
                        if (dest == null) {
                            // Pantalla de carga mientras se determina la ruta de inicio
                            Box(
                                modifier = Modifier.fillMaxSize().background(BgBase),
                                contentAlignment = Alignment.Center
                            ) {
                                AsyncImage(
                                    model = ImageRequest.Builder(ctx)
                                        .data(R.mipmap.ic_launcher_foreground)
                                        .build(),
                                    contentDescription = "TopPlayer",
                                    modifier = Modifier.size(120.dp)
                                )
                            }
                        } else {
                            // The navigation graph receives dest once; later changes to
                            // startDestination do not move an already-built back stack.
                            TopPlayerNavGraph(
                                navController = navController,
                                profileManager = app.profileManager,
                                startDestination = dest
                            )
                            // Auto-update: buscar actualizaciones y mostrar el overlay
                            // cuando haya una disponible.
                            val available by UpdateManager.available.collectAsStateWithLifecycle()
                            // Both flows are collected with lifecycle awareness, so they stop
                            // updating while the activity is below STARTED.
                            val progress by UpdateManager.progress.collectAsStateWithLifecycle()
                            // The update check runs once, the first time the graph branch
                            // composes, not on every recomposition.
                            LaunchedEffect(Unit) { UpdateManager.check() }
                            // The overlay appears only while available is non-null and receives
                            // progress so the download state can be shown.
                            available?.let { info ->
                                UpdateOverlay(
                                    info = info,
                                    progress = progress,
                                    onInstall = {
                                        scope.launch {
                                            // Runs in the scope from rememberCoroutineScope, so
                                            // the download is cancelled if this part of the
                                            // composition leaves the tree.
                                            UpdateManager.downloadAndInstall(ctx, info)
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
