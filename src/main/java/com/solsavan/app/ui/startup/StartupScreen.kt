/*
 * Runs the app's startup sequence as a small state machine held in `step`: an optional prompt for
 * the install-unknown-apps permission, a timed connection animation, an optional notices overlay,
 * and a catalog preload that ends by calling `onReady`. The first effect fetches notices in the
 * background and chooses between INSTALL and TOP_CONNECTION. The effect keyed on `step` waits in
 * TOP_CONNECTION and then moves to NOTICES or starts the preload. `preload` switches to LOADING,
 * ignores any preload failure and then hands control to the caller. The button and animation
 * composables only draw the current step and report clicks back through `step` setters.
 */
package com.solsavan.app.ui.startup

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.R
import com.solsavan.app.data.notices.AppNotice
import com.solsavan.app.data.notices.NoticesService
import com.solsavan.app.data.repo.ContentRepository
import com.solsavan.app.data.xtream.XtreamCredentials
import com.solsavan.app.ui.notices.NoticeOverlay
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.AccentStrong
import com.solsavan.app.ui.theme.BgBase
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextPrimary
import com.solsavan.app.ui.theme.TextSecondary
import com.solsavan.app.update.UpdateManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun StartupScreen(creds: XtreamCredentials, onReady: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val s = LocalStrings.current

    // Starts as TOP_CONNECTION and may be replaced by INSTALL right after the first composition;
    // each change restarts the effect keyed on `step`.
    var step by remember { mutableStateOf(Step.TOP_CONNECTION) }
    // Filled asynchronously, so the NOTICES decision only sees notices that have arrived by the
    // time the 2.2 s wait ends.
    var notices by remember { mutableStateOf<List<AppNotice>>(emptyList()) }

    // Permiso de “instalar apps desconocidas” (para que el auto-update pueda instalar).
    val installLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { step = Step.TOP_CONNECTION }

    // Al entrar: comprobamos permiso de instalación y avisos
    LaunchedEffect(Unit) {
        // Launched separately so that fetching notices does not delay the permission check on the
        // next line.
        scope.launch { notices = NoticesService.fetchActive() }
        step = if (!UpdateManager.canInstall(context)) Step.INSTALL else Step.TOP_CONNECTION
    }

    // TOP_CONNECTION dura ~2.2s, luego (avisos o preload)
    LaunchedEffect(step) {
        // Any change of `step` during the delay cancels this effect, so the pending transition is
        // dropped, for example when INSTALL replaces the initial TOP_CONNECTION.
        if (step == Step.TOP_CONNECTION) {
            delay(2200)
            if (notices.isNotEmpty()) step = Step.NOTICES
            // In the screen's scope, as below: setting LOADING restarts this effect.
            else scope.launch { preload(onReady, { step = it }, context, creds) }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgBase),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 460.dp).padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Coil loads the launcher foreground mipmap through its resource id.
            AsyncImage(
                model = ImageRequest.Builder(context).data(R.mipmap.ic_launcher_foreground).build(),
                contentDescription = "TopPlayer",
                modifier = Modifier.size(110.dp),
            )
            Spacer(Modifier.height(22.dp))

            // Only one step's content is shown at a time, centred under the logo.
            when (step) {
                // Reached only when `UpdateManager.canInstall` returned false; both choices lead
                // back to TOP_CONNECTION, so permission is never required to continue.
                Step.INSTALL -> {
                    Text(s.settingsEnableUpdates, color = TextPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "Para que TopPlayer se actualice solo (sin tener que descargar nada a mano), activa el permiso de instalación. Solo se pide esta vez.",
                        color = TextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp,
                    )
                    Spacer(Modifier.height(24.dp))
                    // Foco en "Activar" para que el mando (D-pad) lo active directamente.
                    StartupButton(s.activate, autoFocus = true) { requestInstallPermission(context, installLauncher) { step = it } }
                    Spacer(Modifier.height(12.dp))
                    // `indication = null` removes the ripple; the element is still focusable, and
                    // Enter or D-pad centre confirms the choice like a click.
                    val notNowSrc = remember { MutableInteractionSource() }
                    Text(
                        s.notNow, color = TextSecondary, fontSize = 13.sp,
                        modifier = Modifier
                            .clickable(interactionSource = notNowSrc, indication = null) { step = Step.TOP_CONNECTION }
                            .focusable()
                            .onKeyEvent { ev ->
                                if (ev.type == KeyEventType.KeyDown &&
                                    (ev.key == Key.Enter || ev.key == Key.DirectionCenter)
                                ) { step = Step.TOP_CONNECTION; true } else false
                            }
                            .padding(8.dp),
                    )
                }
                // The 2.2 s timer runs in the effect keyed on `step`; this branch only draws the
                // animation.
                Step.TOP_CONNECTION -> TopConnectionAnimation()
                Step.LOADING -> {
                    CircularProgressIndicator(modifier = Modifier.size(38.dp), color = Accent, strokeWidth = 3.dp)
                    Spacer(Modifier.height(16.dp))
                    Text(s.loadingSplash, color = TextSecondary, fontSize = 14.sp)
                }
                // Draws nothing here; the overlay is added after the `when` block, so the logo
                // remains visible above it.
                Step.NOTICES -> Unit
            }

            if (step == Step.NOTICES) {
                // Dismissing the overlay starts the preload, which sets LOADING and so removes the
                // overlay.
                NoticeOverlay(notices) { scope.launch { preload(onReady, { step = it }, context, creds) } }
            }
        }
    }
}

/**
 * `setStep` must be called before the long catalog load so the spinner appears while it runs.
 */
private suspend fun preload(
    onReady: () -> Unit, setStep: (Step) -> Unit,
    context: Context, credentials: XtreamCredentials,
) {
    setStep(Step.LOADING)
    // Pre-carga del catálogo; un fallo no bloquea el arranque.
    runCatching { ContentRepository.preload(context, credentials) }
    // Called whether the preload succeeded or failed.
    onReady()
}

// Abre los ajustes del permiso de instalación; si no se pueden abrir, se sigue con el arranque.
private fun requestInstallPermission(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    setStep: (Step) -> Unit,
) {
    // The `package:` URI scopes the settings screen to this app's own toggle.
    val intent = Intent(
        "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
        Uri.parse("package:" + context.packageName),
    )
    // If no activity can handle the intent, the launch throws; the screen then skips straight to
    // the animation.
    runCatching { launcher.launch(intent) }
        .onFailure { setStep(Step.TOP_CONNECTION) }
}

@Composable
private fun StartupButton(text: String, autoFocus: Boolean, onClick: () -> Unit) {
    // Stays attached to this Box for the whole composition, so it can be used by the delayed focus
    // request.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        if (autoFocus) {
            // Gives the layout a short moment to attach the modifier; `requestFocus` can throw
            // before that, and the failure is ignored.
            delay(120)
            runCatching { focusRequester.requestFocus() }
        }
    }
    // Tracks focus so the button can be tinted, since both click paths pass a null indication.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // `onFocusChanged` sits before `focusable` so it observes that node's focus. Returning true
    // from the key handler consumes the Enter or D-pad centre press.
    Box(
        modifier = Modifier
            .widthIn(min = 220.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown &&
                    (ev.key == Key.Enter || ev.key == Key.DirectionCenter)
                ) { onClick(); true } else false
            }
            .clip(shape).background(if (focused) Color(0xFFFF1A2E) else AccentStrong)
            .border(2.dp, if (focused) Color.White else Color.Transparent, shape)
            // D-pad/Enter se gestiona en `onKeyEvent` (arriba). El `clickable` pulsa con
            // ratón/tocar.
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            .padding(horizontal = 28.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
}

@Composable
private fun TopConnectionAnimation() {
    // A single transition drives all six animated values, so the rings stay in phase with one
    // another.
    val transition = rememberInfiniteTransition(label = "tpwg")
    // Staggers the start of the three rings by 400 ms so that they pulse one after another.
    val delays = listOf(0, 400, 800)
    // Linear from 0.4 to 1.6 over 1600 ms: halfway through, at 800 ms, a ring's scale is 1.0.
    val scales = delays.map { d ->
        transition.animateFloat(0.4f, 1.6f, infiniteRepeatable(tween(1600, delayMillis = d, easing = LinearEasing), RepeatMode.Restart), label = "scale$d")
    }
    // Fades each ring over the same span as its growth, so at 800 ms its alpha is 0.35 and at full
    // size it is invisible.
    val alphas = delays.map { d ->
        transition.animateFloat(0.7f, 0f, infiniteRepeatable(tween(1600, delayMillis = d, easing = LinearEasing), RepeatMode.Restart), label = "alpha$d")
    }
    val s = LocalStrings.current
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier.size(100.dp), contentAlignment = Alignment.Center) {
            // At scale 1.6 a 72 dp ring draws at about 115 dp, wider than the 100 dp box, which
            // does not clip its children.
            scales.forEachIndexed { i, sc ->
                Box(modifier = Modifier.size(72.dp).scale(sc.value).clip(CircleShape).background(Accent.copy(alpha = alphas[i].value)))
            }
            // Drawn last, so the solid centre dot sits on top of the fading rings.
            Box(modifier = Modifier.size(22.dp).clip(CircleShape).background(Accent))
        }
        Spacer(Modifier.height(28.dp))
        Text(s.topConnection, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(s.settingsConfigConnection, color = TextSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}
