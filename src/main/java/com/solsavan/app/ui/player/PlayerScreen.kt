/*
 * Plays a live channel full screen and lays Compose controls over a PlayerView bound to
 * LivePlayerManager's player. PlayerScreen keeps the channel index, panel flags and timers as
 * local state. The index picks a stream from PlayerState.streams, which gives both the URL to play
 * and the id whose EPG is loaded. Remote keys and taps show the controls by bumping a counter that
 * restarts a four second hide timer. The bar's buttons either flip flags read by the EPG and audio
 * panels or step the index through goPrev and goNext, which also write PlayerState.currentIndex.
 */
package com.solsavan.app.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.data.player.LivePlayerManager
import com.solsavan.app.data.player.PlayerState
import com.solsavan.app.data.xtream.XtreamEpgEntry
import com.solsavan.app.data.xtream.XtreamLiveStream
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.TextOnCard
import com.solsavan.app.ui.theme.TextPrimary
import com.solsavan.app.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Resize modes ──────────────────────────────────────────────────────────────

private val RESIZE_MODES = listOf(
    AspectRatioFrameLayout.RESIZE_MODE_FIT  to "Auto",
    AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "Zoom",
    AspectRatioFrameLayout.RESIZE_MODE_FILL to "Rellenar"
)

// ── Player Screen ─────────────────────────────────────────────────────────────

@Composable
fun PlayerScreen(streamUrl: String, channelName: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Read from PlayerState on each composition; when it is null the URL falls back to streamUrl
    // and no EPG is loaded.
    val creds   = PlayerState.creds
    val scope   = rememberCoroutineScope()

    // Forzar orientación landscape durante la reproducción
    DisposableEffect(Unit) {
        val activity = context as? Activity
        // Keeps the orientation in force before entry, or UNSPECIFIED when the context is not an
        // Activity, so the dispose step can hand it back.
        val original = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Leaving pauses the stream and puts the orientation back.
        PlayerScreenDisposeEffect(activity, original)
    }

    // Seeded once from PlayerState.currentIndex; after that only goPrev and goNext change it, and
    // each change drives the URL, the stream load and the EPG reload below.
    var currentIndex by remember { mutableIntStateOf(PlayerState.currentIndex) }

    // getOrNull gives null when the index is outside the list, e.g. an empty list or index -1, and
    // the screen then uses the streamUrl and channelName it was given.
    val stream     = PlayerState.streams.getOrNull(currentIndex)
    // Keyed on currentIndex, so the URL is rebuilt only when the channel changes. It asks creds
    // for a "ts" URL for the stream's id and falls back to streamUrl when there is no stream or no
    // creds.
    val currentUrl = remember(currentIndex) {
        stream?.let { creds?.liveStreamUrl(it.streamId, "ts") } ?: streamUrl
    }
    val name = stream?.name ?: channelName

    // The controls start hidden; only wake and the 4 s timer change this flag.
    var showControls    by remember { mutableStateOf(false) }
    // Bumped on every interaction; each new value restarts the hide timer below, and 0 means there
    // has been no interaction yet.
    var controlsTrigger by remember { mutableIntStateOf(0) }
    // Toggled by the EPG button and set back to false by back and by every channel step.
    var showEpg         by remember { mutableStateOf(false) }
    var showAudioPanel  by remember { mutableStateOf(false) }
    // Index into RESIZE_MODES; 0 is the fit mode labelled "Auto".
    var resizeIndex     by remember { mutableIntStateOf(0) }
    // The MutableState itself is kept, not just its value, so loadEpgEntries can be handed it and
    // write into it from another thread.
    val epgState        = remember { mutableStateOf<List<XtreamEpgEntry>>(emptyList()) }
    var epgList         by epgState
    // Pairs of (index, label); the first element is what gets compared with selectedAudio and
    // passed to selectAudioTrack.
    var audioTracks     by remember { mutableStateOf<List<Pair<Int, String>>>(emptyList()) }
    // Compared with the first element of each track pair; it is set from LivePlayerManager after
    // the buffer wait and again on each pick.
    var selectedAudio   by remember { mutableIntStateOf(0) }

    // Attached to the EPG button in PlayerControlBar, so that is the button that takes focus when
    // the controls appear.
    val playBtnFocus = remember { FocusRequester() }

    // Shows the controls and bumps the counter. The bump starts the hide timer, and the change in
    // showControls triggers the focus request.
    fun wake() {
        showControls    = true
        controlsTrigger++
    }

    // Auto-ocultar controles a los 4s
    LaunchedEffect(controlsTrigger) {
        // A new counter value cancels the running delay and starts a fresh one, so the bar hides 4
        // s after the last interaction: bumps at 0 s and 3 s hide it at 7 s. The initial 0 never
        // hides anything.
        if (controlsTrigger > 0) { delay(4_000); showControls = false }
    }
    // Foco al abrir controles
    LaunchedEffect(showControls) {
        if (showControls) {
            // Waits briefly so the control bar is composed and the requester is attached.
            // requestFocus throws if it is not attached, and that is swallowed, so a missed focus
            // only leaves focus where it was.
            delay(80)
            try { playBtnFocus.requestFocus() } catch (_: Exception) {}
        }
    }
    // Back: cierra panel o sale
    BackHandler {
        // With the EPG panel open, back only closes it; otherwise it leaves the screen through
        // onBack.
        when {
            showEpg -> showEpg = false
            else    -> onBack()
        }
    }
    // Cargar stream y leer pistas de audio tras un margen de buffer
    LaunchedEffect(currentUrl) {
        // Restarts whenever currentUrl changes; switching channel during the 2.5 s wait cancels
        // this run, so tracks from the old channel are never applied.
        LivePlayerManager.play(currentUrl)
        // The channel played goes to the front of the recently watched list.
        stream?.let { RecentChannelsStore.add(it.streamId, it.name, it.streamIcon) }
        // Cleared before the wait, so the audio button and panel disappear until the new stream
        // reports its tracks.
        audioTracks   = emptyList()
        selectedAudio = 0
        delay(2_500)
        // If no tracks are reported after the wait, the list stays empty and the audio button
        // stays hidden for this channel.
        val tracks = LivePlayerManager.getAudioTracks()
        if (tracks.isNotEmpty()) {
            audioTracks   = tracks
            selectedAudio = LivePlayerManager.getCurrentAudioGroupIndex()
        }
    }
    // EPG
    LaunchedEffect(currentIndex) {
        // Without a stream or creds the effect stops here and the EPG list keeps its previous
        // content.
        val streamId = stream?.streamId ?: return@LaunchedEffect
        val c        = creds  ?: return@LaunchedEffect
        // Clearing first makes EpgPanel show its spinner until the loader writes into epgState.
        epgList = emptyList()
        // The load runs on the IO dispatcher in the screen's coroutine scope rather than in this
        // effect, and writes its result into epgState.
        scope.launch(Dispatchers.IO) { loadEpgEntries(c, streamId, epgState) }
    }

    // ── Root ──────────────────────────────────────────────────────────────────
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) {
                    // Returning true consumes the key. While the controls are hidden, the first
                    // key only reveals them and is consumed, so it does not also move focus or
                    // press a button. Later keys reset the hide timer and return false, so focus
                    // navigation and clicks still receive them.
                    when (event.key) {
                        // Back lo gestiona BackHandler
                        Key.Back -> false
                        else -> {
                            // Cualquier otra tecla muestra o mantiene los controles
                            if (!showControls) { wake(); true }
                            else { controlsTrigger++; false }
                        }
                    }
                } else false
            }
    ) {
        // Vídeo fullscreen
        ExoPlayerView(
            resizeMode = RESIZE_MODES[resizeIndex].first,
            modifier   = Modifier.fillMaxSize()
        )

        // Tap en pantalla (modo táctil) muestra controles
        if (!showControls) {
            // This full-size tap layer is drawn only while the controls are hidden, because the
            // PlayerView beneath ignores touch. Once the controls show, taps reach the buttons
            // instead.
            Box(
                Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) { detectTapGestures(onTap = { wake() }) }
            )
        }

        // Panel EPG lateral
        if (showEpg) {
            // Takes the right 40% of the width. It is drawn before the top and bottom bars, so
            // those bars sit above it where they overlap.
            EpgPanel(
                name     = name,
                epgList  = epgList,
                modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight().fillMaxWidth(0.4f)
            )
        }

        // Barra de info superior (logo + nombre + EPG ahora/próximo)
        if (showControls) {
            // Appears and disappears together with the bottom bar, since both read showControls.
            TopInfoBar(
                name     = name,
                logo     = stream?.streamIcon,
                epgList  = epgList,
                onBack   = onBack,
                modifier = Modifier.align(Alignment.TopStart)
            )
        }

        // Barra de controles inferior
        if (showControls) {
            // Every callback also bumps controlsTrigger, so using the bar keeps it visible. Resize
            // cycles 0 → 1 → 2 → 0 through the modulo, e.g. (2 + 1) % 3 = 0. hasNext is false at
            // index 4 of 5 streams, and with an empty list it is false for any index from 0 up.
            PlayerControlBar(
                showEpg       = showEpg,
                showAudio     = showAudioPanel,
                resizeLabel   = RESIZE_MODES[resizeIndex].second,
                hasAudio      = audioTracks.isNotEmpty(),
                playBtnFocus  = playBtnFocus,
                hasPrev       = currentIndex > 0,
                hasNext       = currentIndex < PlayerState.streams.size - 1,
                onPrev        = { goPrev({ currentIndex }, { currentIndex = it }, { showEpg = it }); controlsTrigger++ },
                onNext        = { goNext({ currentIndex }, { currentIndex = it }, { showEpg = it }, { PlayerState.streams }); controlsTrigger++ },
                onEpg         = { showEpg = !showEpg;        controlsTrigger++ },
                onResize      = { resizeIndex = (resizeIndex + 1) % RESIZE_MODES.size; controlsTrigger++ },
                onAudio       = { showAudioPanel = !showAudioPanel; controlsTrigger++ },
                modifier      = Modifier.align(Alignment.BottomCenter)
            )
        }

        // Panel de seleccion de audio
        if (showAudioPanel && audioTracks.isNotEmpty()) {
            // Shown only while tracks exist, with 80 dp of bottom padding to keep it above the
            // control bar. Picking a track records it locally, tells LivePlayerManager and closes
            // the panel.
            AudioPanel(
                tracks    = audioTracks,
                selected  = selectedAudio,
                onSelect  = { idx ->
                    selectedAudio    = idx
                    LivePlayerManager.selectAudioTrack(idx)
                    showAudioPanel   = false
                },
                onDismiss = { showAudioPanel = false },
                modifier  = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 80.dp)
            )
        }
    }
}

// ── Navegación de canales ─────────────────────────────────────────────────────

private fun goNext(
    current: () -> Int, setIndex: (Int) -> Unit,
    setShowEpg: (Boolean) -> Unit, streams: () -> List<XtreamLiveStream>
) {
    val i = current()
    // Steps forward only when a later stream exists: index 3 of 5 becomes 4, while index 4 stays
    // put. The new index goes into the screen's state, which changes the URL, and into
    // PlayerState, so a later PlayerScreen starts there. The EPG panel is then closed.
    if (i < streams().size - 1) { setIndex(i + 1); PlayerState.currentIndex = i + 1; setShowEpg(false) }
}
private fun goPrev(current: () -> Int, setIndex: (Int) -> Unit, setShowEpg: (Boolean) -> Unit) {
    // Mirrors goNext in the other direction: index 0 stays put; any higher index drops by one in
    // both places and the EPG panel closes.
    val i = current()
    if (i > 0) { setIndex(i - 1); PlayerState.currentIndex = i - 1; setShowEpg(false) }
}

// ── Top info bar (logo + nombre | EPG ahora + próximo) ────────────────────────

@Composable
private fun TopInfoBar(
    name: String,
    logo: String?,
    epgList: List<XtreamEpgEntry>,
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context  = LocalContext.current
    val timeFmt  = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // The current programme is the first entry flagged nowPlaying; with none, the EPG half of the
    // bar is left out.
    val now      = epgList.firstOrNull { it.nowPlaying }
    // The next programme is the entry just after the current one in list order. It is null when
    // nothing is playing or the current entry is last.
    val next     = epgList.indexOfFirst { it.nowPlaying }.let { idx ->
        if (idx >= 0) epgList.getOrNull(idx + 1) else null
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xD8000000))
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // ← Botón atrás circular con fondo
        val backSrc = remember { MutableInteractionSource() }
        // A 48 dp circle with no ripple that calls onBack directly; it is the touch counterpart of
        // the back key.
        Box(
            Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.15f))
                .clickable(interactionSource = backSrc, indication = null, onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.ArrowBack, "Volver", Modifier.size(20.dp), tint = Color.White)
        }

        Spacer(Modifier.width(12.dp))

        // Logo del canal
        if (!logo.isNullOrBlank()) {
            // Drawn only for a non-blank logo, and its trailing spacer goes with it, so no gap is
            // left when there is no logo.
            AsyncImage(
                model              = ImageRequest.Builder(context).data(logo).build(),
                contentDescription = null,
                modifier           = Modifier.size(40.dp).clip(RoundedCornerShape(6.dp))
            )
            Spacer(Modifier.width(12.dp))
        }

        // Nombre del canal
        Text(
            name,
            color      = Color.White,
            fontSize   = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines   = 1,
            overflow   = TextOverflow.Ellipsis,
            modifier   = Modifier.widthIn(max = 200.dp)
        )

        // Separador vertical + EPG
        if (now != null) {
            Spacer(Modifier.width(16.dp))
            Box(
                Modifier
                    .width(1.dp)
                    .height(34.dp)
                    .background(Color(0x40FFFFFF))
            )
            Spacer(Modifier.width(16.dp))

            // Ahora
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // LIVE dot
                    Box(Modifier.size(7.dp).background(Accent, CircleShape))
                    Spacer(Modifier.width(6.dp))
                    // Timestamps are in seconds and are multiplied by 1000 for Date: a start of
                    // 3600 s becomes 3 600 000 ms, which shows as 01:00 when the device zone is
                    // UTC.
                    Text(
                        text       = "${timeFmt.format(Date(now.startTimestamp*1000L))}–${timeFmt.format(Date(now.stopTimestamp*1000L))}  ${now.title}",
                        color      = Color.White,
                        fontSize   = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines   = 1,
                        overflow   = TextOverflow.Ellipsis
                    )
                }
                // Only the start time of the next programme is shown, not its end.
                if (next != null) {
                    Spacer(Modifier.height(3.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.size(10.dp), tint = TextSecondary)
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text      = "${timeFmt.format(Date(next.startTimestamp*1000L))}  ${next.title}",
                            color     = TextSecondary,
                            fontSize  = 11.sp,
                            maxLines  = 1,
                            overflow  = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        } else {
            // Without EPG data this spacer takes the leftover width in place of the weighted
            // column.
            Spacer(Modifier.weight(1f))
        }
    }
}

// ── ExoPlayerView ─────────────────────────────────────────────────────────────

@Composable
private fun ExoPlayerView(resizeMode: @AspectRatioFrameLayout.ResizeMode Int, modifier: Modifier = Modifier) {
    // Holds the created view so disposal can detach the player from it.
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }
    DisposableEffect(Unit) {
        // Only unbinds the shared LivePlayerManager.player from this view; nothing here stops or
        // releases the player itself.
        onDispose { playerViewRef.value?.player = null; playerViewRef.value = null }
    }
    // factory runs once per view, while update runs on recomposition. resizeMode is therefore set
    // in update as well, so presses of the resize button reach the existing view.
    AndroidView(
        factory  = { ctx ->
            PlayerView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The built-in media controls are off; the Compose bar in PlayerScreen takes their
                // place.
                useController  = false
                this.resizeMode = resizeMode
                playerViewRef.value = this
                // Bloquear TODA interacción táctil — solo el teclado del control remoto
                isClickable    = false
                isFocusable    = false
                isLongClickable = false
                setOnTouchListener(null)
                player = LivePlayerManager.player
            }
        },
        modifier = modifier,
        update   = { it.resizeMode = resizeMode }
    )
}

// ── Barra de control inferior — todo en línea horizontal ──────────────────────

@Composable
private fun PlayerControlBar(
    showEpg: Boolean,
    showAudio: Boolean,
    resizeLabel: String,
    hasAudio: Boolean,
    playBtnFocus: FocusRequester,
    hasPrev: Boolean,
    hasNext: Boolean,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onEpg: () -> Unit,
    onResize: () -> Unit,
    onAudio: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Previous pill, icon buttons and next pill are centred in one row over a translucent black
    // strip.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xCC000000))
            .padding(horizontal = 28.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Previous and next channel of PlayerState's list sit either side of the buttons.
        NavPill("◀  Anterior", enabled = hasPrev, onClick = onPrev)
        Spacer(Modifier.width(24.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment     = Alignment.Top
        ) {
            // The audio button exists only when tracks were found, so the row holds two or three
            // buttons.
            if (hasAudio) {
                CircleIconBtn(Icons.Filled.Hearing, "Audio", isActive = showAudio, onClick = onAudio)
            }
            // The resize button reads as active in every mode except the fit mode labelled "Auto".
            CircleIconBtn(Icons.Filled.AspectRatio, resizeLabel, isActive = resizeLabel != "Auto", onClick = onResize)
            // The EPG button carries the requester that PlayerScreen focuses when the controls
            // appear.
            CircleIconBtn(Icons.Filled.DateRange, "EPG", isActive = showEpg, onClick = onEpg, focusReq = playBtnFocus)
        }
        Spacer(Modifier.width(24.dp))
        NavPill("Siguiente  ▶", enabled = hasNext, onClick = onNext)
    }
}

// Píldora de texto con resaltado al recibir foco
@Composable
private fun NavPill(label: String, enabled: Boolean, onClick: () -> Unit) {
    // Tracks focus so that a focused pill gets a white ring and a brighter fill.
    var focused by remember { mutableStateOf(false) }
    val src = remember { MutableInteractionSource() }
    Box(
        Modifier
            .onFocusChanged { focused = it.isFocused }
            .then(if (focused) Modifier.border(2.dp, Color.White, CircleShape) else Modifier)
            .clip(CircleShape)
            .background(
                Color.White.copy(
                    alpha = when {
                        // Fill alpha is 0.3 when focused and enabled, 0.15 when only enabled and
                        // 0.05 when disabled. Disabled pills also get dimmed text and a clickable
                        // that ignores presses.
                        focused && enabled -> 0.3f
                        enabled            -> 0.15f
                        else               -> 0.05f
                    }
                )
            )
            .clickable(interactionSource = src, indication = null, enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            label,
            color      = Color.White.copy(alpha = if (enabled) 1f else 0.3f),
            fontSize   = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Focus border takes precedence over the active border, but the active background wins over the
 * focus background. A focused active button shows the Accent fill with a white ring.
 */
@Composable
private fun CircleIconBtn(
    icon: ImageVector,
    label: String,
    isActive: Boolean,
    onClick: () -> Unit,
    focusReq: FocusRequester? = null
) {
    var focused by remember { mutableStateOf(false) }
    // When a requester is given, it sits before onFocusChanged and clickable, so requestFocus
    // lands on this button's focus target.
    Column(
        modifier = Modifier
            .then(if (focusReq != null) Modifier.focusRequester(focusReq) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(
                    when {
                        isActive -> Accent.copy(alpha = 0.3f)
                        focused  -> Color.White.copy(alpha = 0.25f)
                        else     -> Color.White.copy(alpha = 0.12f)
                    }
                )
                .then(
                    when {
                        focused  -> Modifier.border(2.dp, Color.White, CircleShape)
                        isActive -> Modifier.border(2.dp, Accent, CircleShape)
                        else     -> Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Icon and label tint follow isActive only; focus changes the label weight, the fill
            // and the ring.
            Icon(icon, null, Modifier.size(22.dp), tint = if (isActive) Accent else Color.White)
        }
        Spacer(Modifier.height(3.dp))
        Text(
            label,
            color      = if (isActive) Accent else Color.White.copy(alpha = 0.7f),
            fontSize   = 9.sp,
            fontWeight = if (isActive || focused) FontWeight.Bold else FontWeight.Normal
        )
    }
}

// ── EPG Panel ─────────────────────────────────────────────────────────────────

@Composable
private fun EpgPanel(name: String, epgList: List<XtreamEpgEntry>, modifier: Modifier = Modifier) {
    val timeFmt     = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // Dates use a Spanish locale for month names, while times use the device locale.
    val dateFmt     = remember { SimpleDateFormat("dd MMM yyyy", Locale("es")) }
    // Read on each recomposition, so the date header shows the day of the last redraw.
    val now         = System.currentTimeMillis()

    Column(
        modifier             = modifier
            .background(Color(0xF0101318))
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement  = Arrangement.Top,
        horizontalAlignment  = Alignment.Start
    ) {
        Text(name, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(2.dp))
        Text(dateFmt.format(Date(now)), color = Accent, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(color = Color(0x22FFFFFF))
        Spacer(Modifier.height(8.dp))

        // An empty list shows a spinner. The same spinner shows while a reload is pending, because
        // PlayerScreen clears the list first.
        if (epgList.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(28.dp), color = Accent)
            }
        } else {
            val listState = rememberLazyListState()
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Each row keeps its own focus flag. The clickable with an empty action makes rows
                // focusable, so the D-pad can move through the list and scroll it.
                items(epgList) { e ->
                    val isNow   = e.nowPlaying
                    var focused by remember { mutableStateOf(false) }
                    val src = remember { MutableInteractionSource() }
                    // Focus takes precedence over the now-playing look for both the fill and the
                    // border.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                when {
                                    focused -> Color.White.copy(alpha = 0.18f)
                                    isNow   -> Accent.copy(alpha = 0.15f)
                                    else    -> Color.Transparent
                                }
                            )
                            .then(
                                when {
                                    focused -> Modifier.border(2.dp, Color.White, RoundedCornerShape(8.dp))
                                    isNow   -> Modifier.border(1.dp, Accent, RoundedCornerShape(8.dp))
                                    else    -> Modifier
                                }
                            )
                            .onFocusChanged { focused = it.isFocused }
                            .clickable(interactionSource = src, indication = null, onClick = {})
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both times share one column at least 44 dp wide, sized to the wider of
                        // the two and right-aligned.
                        Column(Modifier.widthIn(min = 44.dp).width(IntrinsicSize.Max)) {
                            Text(timeFmt.format(Date(e.startTimestamp * 1000L)), Modifier.fillMaxWidth(), color = if (isNow) Accent else TextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, maxLines = 1, softWrap = false)
                            Text(timeFmt.format(Date(e.stopTimestamp * 1000L)),  Modifier.fillMaxWidth(), color = TextOnCard,     fontSize = 10.sp, textAlign = TextAlign.End, maxLines = 1, softWrap = false)
                        }
                        Spacer(Modifier.width(8.dp))
                        // A slim divider bar, made thicker and drawn in Accent for the current
                        // programme.
                        Box(Modifier.width(if (isNow) 3.dp else 2.dp).heightIn(min = 14.dp).background(if (isNow) Accent else Color(0x33FFFFFF), RoundedCornerShape(2.dp)))
                        Spacer(Modifier.width(8.dp))
                        Text(e.title, Modifier.weight(1f), color = if (isNow) Color.White else TextOnCard, fontSize = 12.sp, fontWeight = if (isNow) FontWeight.Bold else FontWeight.Normal, maxLines = 2, overflow = TextOverflow.Ellipsis, softWrap = true)
                    }
                }
            }
        }
    }
}

// ── Panel de audio ────────────────────────────────────────────────────────────

@Composable
private fun AudioPanel(
    tracks: List<Pair<Int, String>>,
    selected: Int,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The panel's width is kept between 260 and 360 dp.
    Column(
        modifier            = modifier
            .widthIn(min = 260.dp, max = 360.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xF2181E26))
            .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(16.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(Icons.Filled.Hearing, null, Modifier.size(18.dp), tint = Accent)
            Spacer(Modifier.width(8.dp))
            Text("Pistas de audio", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        }
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(color = Color(0x22FFFFFF))
        Spacer(Modifier.height(8.dp))
        // Each pair is (index, label). A row counts as selected when its index equals selected,
        // and a click passes that index to onSelect.
        tracks.forEach { (idx, label) ->
            var focused  by remember { mutableStateOf(false) }
            val isSelected = idx == selected
            val src = remember { MutableInteractionSource() }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
                    .onFocusChanged { focused = it.isFocused }
                    .then(
                        when {
                            // Focus wins over selection for both the border and the fill.
                            focused    -> Modifier.border(2.dp, Color.White, RoundedCornerShape(8.dp))
                            isSelected -> Modifier.border(1.dp, Accent, RoundedCornerShape(8.dp))
                            else       -> Modifier
                        }
                    )
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (focused) Color.White.copy(alpha = 0.18f) else if (isSelected) Accent.copy(alpha = 0.15f) else Color.Transparent)
                    .clickable(interactionSource = src, indication = null, onClick = { onSelect(idx) })
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    Modifier.size(20.dp).clip(CircleShape).background(if (isSelected) Accent else Color.White.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center
                ) {
                    // Only the selected track's circle shows a check mark.
                    if (isSelected) Icon(Icons.Filled.Check, null, Modifier.size(12.dp), tint = Color.White)
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    label,
                    modifier   = Modifier.weight(1f),
                    color      = if (isSelected || focused) Color.White else TextOnCard,
                    fontSize   = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    maxLines   = 1,
                    overflow   = TextOverflow.Ellipsis
                )
            }
        }
    }
}
