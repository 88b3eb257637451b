/*
 * Plays a movie or episode full screen on libVLC and draws the D-pad-driven overlay over it. The
 * screen composable owns the playback state as remembered holders. It passes the holders
 * themselves, with the player, to the helpers, key listeners and controls, so they read and write
 * the same state. A change of episode goes through startEpisode, which stops the player, resets
 * the holders, loads the new URL and bumps a key so the next ES-added event applies the remembered
 * tracks once. While the controls are hidden, keys go to the root box, where left and right seek;
 * once focused, the overlay buttons, queue row, track panel and exit dialog handle their own keys.
 */
package com.solsavan.app.ui.vodplayer

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.SurfaceView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.data.crash.CrashReporter
import com.solsavan.app.data.player.VodPlaylist
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.data.vod.VodTrackPrefs
import com.solsavan.app.ui.theme.Accent
import com.solsavan.app.ui.theme.AppStrings
import com.solsavan.app.ui.theme.BgCard
import com.solsavan.app.ui.theme.LocalStrings
import com.solsavan.app.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

/**
 * Full-screen VOD player on libVLC: a movie, or a series episode with the rest of [VodPlaylist] as its
 * queue. It resumes from [VodProgressStore] and saves the position on exit (VodPlayerDisposer);
 * audio and subtitle choices are kept in [VodTrackPrefs].
 */
@Composable
fun VodPlayerScreen(
    streamUrl: String,
    title: String,
    onBack: () -> Unit,
    vodTypeLabel: String = "movie",
    posterUrl: String? = null,
) {
    val context = LocalContext.current
    val strings = LocalStrings.current
    // Any label but exactly "series" plays as a movie, which closes at its end instead of moving
    // on.
    val isSeries = vodTypeLabel == "series"
    // The playlist belongs to this stream only when it holds its URL; anything else plays alone.
    remember(streamUrl) {
        // Keyed on the URL, this block reruns only when streamUrl changes, so recompositions keep
        // the queue position. With episodes A, B and C and streamUrl B, the index becomes 1.
        val idx = VodPlaylist.episodes.indexOfFirst { it.url == streamUrl }
        if (idx >= 0) VodPlaylist.index = idx else VodPlaylist.clear()
    }
    // Created once for the screen in composition, with 1200 ms of network caching; the
    // DisposableEffect below hands both to the disposer.
    val libVlc = remember { LibVLC(context, arrayListOf("--network-caching=1200")) }
    val mediaPlayer = remember { MediaPlayer(libVlc) }

    // These three follow whatever plays now; streamUrl and title only seed them, and startEpisode
    // rewrites them.
    val currentUrl = remember { mutableStateOf(streamUrl) }
    val currentTitle = remember { mutableStateOf(title) }
    val currentEp = remember { mutableStateOf(VodPlaylist.current()) }
    // The saved position is read once for the first URL; later episodes read theirs in
    // startEpisode.
    val resumeMs = remember { mutableLongStateOf(VodProgressStore.positionOf(streamUrl)) }
    val currentMs = remember { mutableLongStateOf(0L) }
    val durationMs = remember { mutableLongStateOf(0L) }
    // The playhead as a 0..1 fraction of the length, used by the slider; it stays as it was while
    // the length is unknown.
    val seekValue = remember { mutableFloatStateOf(0f) }
    // Non-zero while a D-pad or slider seek waits to be applied; each bump of seekAccumKey
    // restarts the 800 ms commit below.
    val seekAccumMs = remember { mutableLongStateOf(0L) }
    val seekAccumKey = remember { mutableIntStateOf(0) }
    // A tick rather than a value: each bump restarts the hide timer and refreshes the clock.
    val controlsKey = remember { mutableIntStateOf(0) }
    // Counts episodes started because the previous one ended; manual picks reset it to 0.
    val autoAdvanceCount = remember { mutableIntStateOf(0) }
    val trackApplyKey = remember { mutableIntStateOf(0) }
    // Differs from trackApplyKey until the ES-added event applies the tracks of the loaded media;
    // starting at -1 lets the first media apply too.
    val appliedTrackKey = remember { mutableIntStateOf(-1) }
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    val isSeeking = remember { mutableStateOf(false) }
    // True from the end event until startEpisode clears it, or until playNext finds no next
    // episode, so repeated end events start only one episode.
    val advancing = remember { mutableStateOf(false) }
    val showControls = remember { mutableStateOf(true) }
    val showQueue = remember { mutableStateOf(false) }
    val settingsOpen = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    val stillWatching = remember { mutableStateOf(false) }
    val sliderFocused = remember { mutableStateOf(false) }
    val clockLabel = remember { mutableStateOf("") }
    // Focused while the controls are hidden, so the root box's key handlers receive the keys.
    val rootFR = remember { FocusRequester() }
    val queueFR = remember { FocusRequester() }
    val sliderFR = remember { FocusRequester() }
    val prevFR = remember { FocusRequester() }
    val back10FR = remember { FocusRequester() }
    val playFR = remember { FocusRequester() }
    val fwd10FR = remember { FocusRequester() }
    val nextFR = remember { FocusRequester() }
    val ccFR = remember { FocusRequester() }
    val audioFR = remember { FocusRequester() }

    // Every action bumps controlsKey after acting, which keeps the controls up another 5 s.
    val resetAuto: () -> Unit = { controlsKey.intValue++ }
    val doPlayPause: () -> Unit = {
        if (mediaPlayer.isPlaying) mediaPlayer.pause() else mediaPlayer.play()
        controlsKey.intValue++
    }
    // Transport buttons seek the player at once by 10 s, unlike the hidden-control keys, whose
    // seeks batch in seekAccumMs.
    val doSeekBack: () -> Unit = { seekBy(-10_000L, mediaPlayer, currentMs, durationMs, seekValue); controlsKey.intValue++ }
    val doSeekFwd: () -> Unit = { seekBy(10_000L, mediaPlayer, currentMs, durationMs, seekValue); controlsKey.intValue++ }
    // advance(true) is the end-of-episode path; advance(false) is an explicit choice to go on.
    val advance: (Boolean) -> Unit = { auto ->
        playNext(onBack, autoAdvanceCount, currentUrl, currentTitle, currentEp, resumeMs, mediaPlayer, libVlc,
            currentMs, durationMs, seekValue, isSeeking, isBuffering, advancing, trackApplyKey, auto)
    }

    // Landscape while playing; the previous orientation comes back on exit.
    val activity = context as? Activity
    // The previous orientation is read before switching and handed to OrientationRestorer as the
    // dispose result. Without an Activity nothing changes and UNSPECIFIED is passed.
    DisposableEffect(activity) {
        val prev = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        OrientationRestorer(activity, prev)
    }
    // libVLC's events arrive on the main thread; the disposer saves the position and frees the player.
    DisposableEffect(mediaPlayer) {
        // The handler only writes state holders; composition and effects react to them.
        mediaPlayer.setEventListener { ev ->
            when (ev.type) {
                // Buffering is set only by startEpisode and is cleared here or by an error.
                MediaPlayer.Event.Playing -> { isPlaying.value = true; isBuffering.value = false }
                MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped -> isPlaying.value = false
                // Until LengthChanged arrives the duration is 0, and seekBy then clamps only at 0.
                MediaPlayer.Event.LengthChanged -> durationMs.longValue = ev.lengthChanged
                MediaPlayer.Event.TimeChanged -> {
                    // A pending slider or D-pad seek keeps its preview until it is applied.
                    if (!isSeeking.value && seekAccumMs.longValue == 0L) {
                        currentMs.longValue = ev.timeChanged
                        // For example, 30 000 ms into a 120 000 ms title gives 0.25.
                        if (durationMs.longValue > 0) seekValue.floatValue = ev.timeChanged.toFloat() / durationMs.longValue
                    }
                }
                MediaPlayer.Event.ESAdded -> {
                    // Once per loaded media, so a stream added later does not undo a choice made while playing.
                    if (appliedTrackKey.intValue != trackApplyKey.intValue) {
                        appliedTrackKey.intValue = trackApplyKey.intValue
                        applyTrackPrefs(mediaPlayer)
                    }
                }
                MediaPlayer.Event.EndReached -> {
                    isPlaying.value = false
                    when {
                        // Order matters: movies, and series with nothing after, close first, so
                        // the count check and advance only see a queued next episode.
                        !isSeries || !VodPlaylist.hasNext() -> onBack()
                        // After three episodes in a row without a key press, ask before going on.
                        autoAdvanceCount.intValue >= 3 -> { stillWatching.value = true; showExitDialog.value = true }
                        // Trace: the first episode ends at count 0 and advances to 1, the next to
                        // 2, then 3; when the fourth ends the count is 3 and the dialog opens.
                        // While advancing is set, a repeated end event does nothing.
                        !advancing.value -> { advancing.value = true; advance(true) }
                    }
                }
                MediaPlayer.Event.EncounteredError -> {
                    // An error only drops the spinner and logs the URL; the player stays open and
                    // nothing retries.
                    isBuffering.value = false
                    CrashReporter.log(context, "vod-player", IllegalStateException("playback error"), "url=${currentUrl.value}")
                }
            }
        }
        // A null poster is passed as an empty string. The holders go in rather than their values,
        // so the disposer sees the episode playing at exit.
        VodPlayerDisposer(this, mediaPlayer, libVlc, vodTypeLabel, posterUrl ?: "", currentUrl, currentTitle, currentEp)
    }

    // Slider and D-pad seeks are applied once the presses stop.
    LaunchedEffect(seekAccumKey.intValue) {
        // A bump with nothing pending does nothing.
        if (seekAccumMs.longValue == 0L) return@LaunchedEffect
        // A new bump cancels this effect mid-delay, so only the last press of a burst seeks: three
        // presses 300 ms apart seek once, 800 ms after the third.
        delay(800)
        // currentMs already holds the previewed target; zeroing the total afterwards lets
        // TimeChanged update the preview again.
        mediaPlayer.time = currentMs.longValue
        seekAccumMs.longValue = 0L
    }
    LaunchedEffect(showControls.value, controlsKey.intValue) {
        // The clock is recomputed only when the controls toggle or controlsKey is bumped, not by
        // the minute.
        clockLabel.value = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
    }
    // The controls hide after 5 s without a key while playing, unless a panel is open.
    LaunchedEffect(showControls.value, controlsKey.intValue, settingsOpen.value, showQueue.value, isPlaying.value) {
        // Any key change restarts the countdown, so each controlsKey bump gives 5 s more. Pausing,
        // or opening the track panel or queue, cancels it.
        if (showControls.value && isPlaying.value && !settingsOpen.value && !showQueue.value) {
            delay(5_000)
            showControls.value = false
        }
    }
    LaunchedEffect(showControls.value) {
        // Showing the controls focuses play; hiding them returns focus to the root so its key
        // handlers keep working. runCatching absorbs the throw when the target is not attached
        // yet.
        runCatching { if (showControls.value) playFR.requestFocus() else rootFR.requestFocus() }
    }

    // The key listener is rebuilt on every recomposition; the seek listener is rebuilt only when
    // the player changes.
    val keyListener = VodPlayerKeyListener(resetAuto, doPlayPause, showQueue, controlsKey, settingsOpen, showExitDialog, showControls)
    val seekListener = remember(mediaPlayer) {
        VodSeekKeyListener(mediaPlayer, durationMs, currentMs, seekValue, seekAccumMs, seekAccumKey, controlsKey)
    }
    // Rebuilt on every recomposition and given the holders themselves, so the controls read and
    // write the same state as this screen.
    val controls = VodPlayerControls(
        isSeries, currentEp, posterUrl, context, queueFR, mediaPlayer, libVlc, currentTitle, clockLabel, sliderFR,
        durationMs, currentMs, sliderFocused, seekValue, seekAccumMs, seekAccumKey, controlsKey, resetAuto, isSeeking,
        strings, prevFR, back10FR, doSeekBack, playFR, doPlayPause, fwd10FR, doSeekFwd, nextFR, onBack, autoAdvanceCount,
        currentUrl, resumeMs, isBuffering, advancing, trackApplyKey, showQueue, isPlaying, ccFR, audioFR, settingsOpen
    )

    // Modifier order matters. The preview handler sees keys before any child and lets them through
    // whenever the controls or track panel show. onKeyEvent then gets what focused children leave,
    // and focusable makes the box itself a focus target for rootFR.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFR)
            // With the controls hidden, left and right jump 30 s.
            .onPreviewKeyEvent { !showControls.value && !settingsOpen.value && seekListener(it) }
            .onKeyEvent(keyListener)
            .focusable()
            .pointerInput(Unit) {
                // A tap toggles the controls and bumps the key so the hide timer starts over.
                detectTapGestures { showControls.value = !showControls.value; controlsKey.intValue++ }
            }
    ) {
        // The factory creates the SurfaceView once; its holder callback receives the player and
        // the URL, resume and track-key holders rather than their values.
        AndroidView(
            factory = { ctx ->
                SurfaceView(ctx).apply {
                    holder.addCallback(VodSurfaceCallback(mediaPlayer, libVlc, currentUrl, resumeMs, trackApplyKey))
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // Children draw in order: the spinner over the video, then the controls, track panel and
        // exit dialog on top.
        if (isBuffering.value) {
            CircularProgressIndicator(color = Accent, modifier = Modifier.align(Alignment.Center))
        }
        AnimatedVisibility(visible = showControls.value, enter = fadeIn(), exit = fadeOut()) {
            with(controls) { Content() }
        }
        // The panel reads the tracks when it opens; closing it bumps controlsKey so the hide timer
        // restarts.
        if (settingsOpen.value) {
            VodTrackSettingsPanel(
                mediaPlayer, strings,
                onClose = { settingsOpen.value = false; controlsKey.intValue++ },
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }
        if (showExitDialog.value) {
            VodExitDialog(
                title = if (stillWatching.value) strings.playerStillWatching else strings.playerExitDialog,
                stayLabel = if (stillWatching.value) strings.continueLabel else strings.cancel,
                exitLabel = strings.exit,
                onStay = {
                    showExitDialog.value = false
                    if (stillWatching.value) {
                        // Staying on the still-watching question resets the count and advances
                        // with auto false; staying on the plain exit question only closes the
                        // dialog.
                        stillWatching.value = false
                        autoAdvanceCount.intValue = 0
                        advance(false)
                    }
                },
                onExit = onBack,
            )
        }
    }
}

/** Moves the playhead by [deltaMs], within 0 and the length when it is known. */
private fun seekBy(
    deltaMs: Long,
    mediaPlayer: MediaPlayer,
    currentMs: MutableLongState,
    durationMs: MutableLongState,
    seekValue: MutableFloatState,
) {
    // For example, at 5 000 ms, back 10 s gives 0; at 118 000 of 120 000, forward gives 120 000.
    // With the length at 0, only the lower bound holds and seekValue stays as it was.
    val dur = durationMs.longValue
    val target = (mediaPlayer.time + deltaMs).coerceAtLeast(0L).let { if (dur > 0) it.coerceAtMost(dur) else it }
    mediaPlayer.time = target
    currentMs.longValue = target
    if (dur > 0) seekValue.floatValue = target.toFloat() / dur
}

/** Plays the queue's episode [idx]; an index outside the queue does nothing. */
internal fun playAt(
    autoAdvanceCount: MutableIntState,
    currentUrl: MutableState<String>,
    currentTitle: MutableState<String>,
    currentEp: MutableState<VodPlaylist.Ep?>,
    resumeMs: MutableLongState,
    mediaPlayer: MediaPlayer,
    libVlc: LibVLC,
    currentMs: MutableLongState,
    durationMs: MutableLongState,
    seekValue: MutableFloatState,
    isSeeking: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    advancing: MutableState<Boolean>,
    trackApplyKey: MutableIntState,
    idx: Int,
) {
    // An index outside the queue returns before the count is reset, so nothing changes.
    val ep = VodPlaylist.at(idx) ?: return
    autoAdvanceCount.intValue = 0
    startEpisode(ep, currentUrl, currentTitle, currentEp, resumeMs, mediaPlayer, libVlc, currentMs, durationMs,
        seekValue, isSeeking, isBuffering, advancing, trackApplyKey)
}

/**
 * Plays the next episode. [auto] is true when the previous one ended by itself: it counts towards
 * the "still watching" question, and with no episode left the player closes.
 */
internal fun playNext(
    onBack: () -> Unit,
    autoAdvanceCount: MutableIntState,
    currentUrl: MutableState<String>,
    currentTitle: MutableState<String>,
    currentEp: MutableState<VodPlaylist.Ep?>,
    resumeMs: MutableLongState,
    mediaPlayer: MediaPlayer,
    libVlc: LibVLC,
    currentMs: MutableLongState,
    durationMs: MutableLongState,
    seekValue: MutableFloatState,
    isSeeking: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    advancing: MutableState<Boolean>,
    trackApplyKey: MutableIntState,
    auto: Boolean,
) {
    val ep = VodPlaylist.next()
    // With no next episode, the in-flight flag is cleared and the player closes only on an
    // automatic advance; a manual one just stays.
    if (ep == null) {
        advancing.value = false
        if (auto) onBack()
        return
    }
    // For example, count 2 with auto becomes 3; any manual advance resets it to 0.
    autoAdvanceCount.intValue = if (auto) autoAdvanceCount.intValue + 1 else 0
    startEpisode(ep, currentUrl, currentTitle, currentEp, resumeMs, mediaPlayer, libVlc, currentMs, durationMs,
        seekValue, isSeeking, isBuffering, advancing, trackApplyKey)
}

/** Plays the previous episode; on the first one it starts the episode again. */
internal fun playPrevious(
    mediaPlayer: MediaPlayer,
    controlsKey: MutableIntState,
    autoAdvanceCount: MutableIntState,
    currentUrl: MutableState<String>,
    currentTitle: MutableState<String>,
    currentEp: MutableState<VodPlaylist.Ep?>,
    resumeMs: MutableLongState,
    libVlc: LibVLC,
    currentMs: MutableLongState,
    durationMs: MutableLongState,
    seekValue: MutableFloatState,
    isSeeking: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    advancing: MutableState<Boolean>,
    trackApplyKey: MutableIntState,
) {
    val ep = VodPlaylist.previous()
    // With no earlier episode, the current one jumps to 0 in place without reloading; the key bump
    // keeps the controls up.
    if (ep == null) {
        mediaPlayer.time = 0L
        currentMs.longValue = 0L
        seekValue.floatValue = 0f
        controlsKey.intValue++
        return
    }
    autoAdvanceCount.intValue = 0
    startEpisode(ep, currentUrl, currentTitle, currentEp, resumeMs, mediaPlayer, libVlc, currentMs, durationMs,
        seekValue, isSeeking, isBuffering, advancing, trackApplyKey)
}

/** Loads [ep] into the player, from its saved position past 3 s, as VodSurfaceCallback does for the first. */
private fun startEpisode(
    ep: VodPlaylist.Ep,
    currentUrl: MutableState<String>,
    currentTitle: MutableState<String>,
    currentEp: MutableState<VodPlaylist.Ep?>,
    resumeMs: MutableLongState,
    mediaPlayer: MediaPlayer,
    libVlc: LibVLC,
    currentMs: MutableLongState,
    durationMs: MutableLongState,
    seekValue: MutableFloatState,
    isSeeking: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    advancing: MutableState<Boolean>,
    trackApplyKey: MutableIntState,
) {
    // The old media is stopped before the holders are reset and the new URL is loaded.
    mediaPlayer.stop()
    currentUrl.value = ep.url
    currentTitle.value = ep.name
    currentEp.value = ep
    // The saved position for the new URL is read here and handed to playMedia.
    resumeMs.longValue = VodProgressStore.positionOf(ep.url)
    currentMs.longValue = 0L
    durationMs.longValue = 0L
    seekValue.floatValue = 0f
    // A slider drag left from the previous episode is dropped; length and fraction stay 0 until
    // LengthChanged.
    isSeeking.value = false
    isBuffering.value = true
    playMedia(mediaPlayer, libVlc, ep.url, resumeMs.longValue)
    // Bumped once per loaded media, so the next ES-added event sees a new key and applies the
    // remembered tracks.
    trackApplyKey.intValue++
    advancing.value = false
}

/** Selects the remembered audio language and subtitle (or none) among the media's tracks. */
private fun applyTrackPrefs(mediaPlayer: MediaPlayer) {
    // Tracks are matched by exact name; a preference that no track carries leaves libVLC's choice.
    VodTrackPrefs.audioLangPref?.let { pref ->
        mediaPlayer.audioTracks?.firstOrNull { it.name == pref }?.let { mediaPlayer.setAudioTrack(it.id) }
    }
    // A null subtitle preference leaves the default; SUB_OFF selects track -1, which turns
    // subtitles off.
    when (val sub = VodTrackPrefs.subPref) {
        null -> Unit
        VodTrackPrefs.SUB_OFF -> mediaPlayer.setSpuTrack(-1)
        else -> mediaPlayer.spuTracks?.firstOrNull { it.name == sub }?.let { mediaPlayer.setSpuTrack(it.id) }
    }
}

/** "T2E1 · Title" for an episode, empty without one. */
internal fun episodeSubtitle(ep: VodPlaylist.Ep?): String =
    if (ep == null) "" else listOf("T${ep.season}E${ep.episode}", ep.epTitle).filter { it.isNotBlank() }.joinToString(" · ")

/** 65 000 ms → "1:05", 3 725 000 ms → "1:02:05". */
internal fun formatMs(ms: Long): String {
    // Seconds are truncated, so 65 999 ms still reads 1:05, and negatives read 0:00.
    val s = ms.coerceAtLeast(0L) / 1000
    // Hours show from 3 600 s on; below that, minutes are not padded, as in 9:07.
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/**
 * For example, 125 000 ms gives -2:05.
 */
internal fun formatRemaining(ms: Long): String = "-" + formatMs(ms)

/** Wall-clock time at which [remainingMs] from now ends, as "HH:mm". */
internal fun endsAtLabel(remainingMs: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis() + remainingMs))

/** Icon over its label; D-pad down calls [onDpad], which may open the episode queue. */
@Composable
internal fun VodTransportButton(
    icon: ImageVector,
    label: String,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    onDpad: () -> Boolean,
) {
    var focused by remember { mutableStateOf(false) }
    // The key handler consumes only a down press that onDpad accepts; any other key, or a false
    // from onDpad, goes on to normal focus movement.
    Column(
        modifier = Modifier
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { it.type == KeyEventType.KeyDown && it.key == Key.DirectionDown && onDpad() }
            .clip(RoundedCornerShape(12.dp))
            .background(if (focused) Color.White.copy(0.18f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, tint = if (focused) Accent else Color.White, modifier = Modifier.size(30.dp))
        Text(label, color = if (focused) Color.White else Color.White.copy(0.75f), fontSize = 11.sp)
    }
}

/**
 * Round accent play or pause button that grows from 54 to 60 dp with a white ring on focus. Its
 * icon and label follow isPlaying, and D-pad down goes to onDpad as on the transport buttons.
 */
@Composable
internal fun VodPlayPauseButton(
    isPlaying: Boolean,
    requester: FocusRequester,
    onClick: () -> Unit,
    onDpad: () -> Boolean,
) {
    val strings = LocalStrings.current
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { it.type == KeyEventType.KeyDown && it.key == Key.DirectionDown && onDpad() }
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            Modifier
                .size(if (focused) 60.dp else 54.dp)
                .background(Accent, CircleShape)
                .border(if (focused) 3.dp else 0.dp, Color.White, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, tint = Color.White, modifier = Modifier.size(34.dp))
        }
        Text(if (isPlaying) strings.pause else strings.play, color = Color.White, fontSize = 11.sp)
    }
}

/** The episode playing, then the ones after it; picking one plays it, up closes the row. */
@Composable
internal fun VodQueueRow(
    context: Context,
    index: Int,
    requester: FocusRequester,
    onSelect: (Int) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStrings.current
    val episodes = VodPlaylist.episodes
    // Clamped, so index -1 gives the whole list as upcoming and no current card, and an index past
    // the end gives no upcoming cards. Five episodes at index 2 leave episodes 3 and 4.
    val startAt = (index + 1).coerceIn(0, episodes.size)
    val upcoming = episodes.subList(startAt, episodes.size)
    // Focus is requested once as the row opens. The current card holds requester only when nothing
    // follows it; otherwise requester goes to VodQueueRowItem.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    Column(modifier.background(Color(0xE6080C11)).padding(horizontal = 44.dp, vertical = 18.dp)) {
        Text(strings.episodesLabel, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        LazyRow(
            modifier = Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            episodes.getOrNull(index)?.let { cur ->
                item {
                    // The current card picks its own index through QueuePickAction.
                    VodQueueCard(context, cur, true, if (upcoming.isEmpty()) requester else null, QueuePickAction(onSelect, index), onClose)
                }
            }
            // Upcoming cards are keyed by their playlist index, startAt + i, so a card keeps its
            // key whatever its position in the row.
            @Suppress("UNCHECKED_CAST")
            items(
                upcoming.size,
                key = VodQueueRowKey({ i, _ -> startAt + i }, upcoming),
                contentType = VodQueueRowContentType(upcoming),
                itemContent = VodQueueRowItem(upcoming, startAt, context, requester, onSelect, onClose)
                    as @Composable LazyItemScope.(Int) -> Unit
            )
        }
    }
}

/** One queue entry: its image, "T1E2" and title; [isCurrent] marks the episode playing. */
@Composable
fun VodQueueCard(
    context: Context,
    ep: VodPlaylist.Ep,
    isCurrent: Boolean,
    requester: FocusRequester?,
    onClick: () -> Unit,
    onUp: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Up is consumed on every card and calls onUp, so the row closes from any card. The white
    // focus ring overrides the current card's accent border.
    Column(
        modifier = Modifier
            .width(200.dp)
            .let { if (requester != null) it.focusRequester(requester) else it }
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp) { onUp(); true } else false }
            .clip(RoundedCornerShape(10.dp))
            .border(2.dp, if (focused) Color.White else if (isCurrent) Accent else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
    ) {
        AsyncImage(
            model = ImageRequest.Builder(context).data(ep.poster).build(),
            contentDescription = ep.name,
            modifier = Modifier.fillMaxWidth().height(112.dp).background(BgCard),
            contentScale = ContentScale.Crop
        )
        Text(
            "T${ep.season}E${ep.episode}", color = if (isCurrent) Accent else TextSecondary, fontSize = 12.sp,
            modifier = Modifier.padding(start = 8.dp, top = 6.dp)
        )
        // Shows the episode title, or the name when the title is blank.
        Text(
            ep.epTitle.ifBlank { ep.name }, color = Color.White, fontSize = 13.sp, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp)
        )
    }
}

/**
 * Audio and subtitle tracks of the media. Moving the focus onto a track selects it and Enter
 * closes the panel; a tap selects and closes. Choices are remembered in [VodTrackPrefs].
 */
@Composable
private fun VodTrackSettingsPanel(
    mediaPlayer: MediaPlayer,
    strings: AppStrings,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tracks are read once as the panel opens; id -1 is dropped from audio but kept among
    // subtitles, where it is the off entry.
    val audio = remember { mediaPlayer.audioTracks?.filter { it.id != -1 }.orEmpty() }
    val subs = remember { mediaPlayer.spuTracks?.toList().orEmpty() }
    // Selections start from the player's current track ids.
    var audioSel by remember { mutableIntStateOf(mediaPlayer.audioTrack) }
    var subSel by remember { mutableIntStateOf(mediaPlayer.spuTrack) }
    val firstFR = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { firstFR.requestFocus() } }
    Row(
        modifier.width(520.dp).background(Color(0xF0101418), RoundedCornerShape(16.dp)).padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(strings.audioTracks, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (audio.isEmpty()) Text(strings.noAudioTracks, color = TextSecondary, fontSize = 13.sp)
            audio.forEach { t ->
                val isFirst = t.id == audioSel || (audio.none { it.id == audioSel } && t == audio.first())
                VodTrackOption(t.name, t.id == audioSel, if (isFirst) firstFR else null, onClose) {
                    mediaPlayer.setAudioTrack(t.id)
                    audioSel = t.id
                    VodTrackPrefs.setAudio(t.name)
                }
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(strings.subtitles, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            subs.forEach { t ->
                VodTrackOption(t.name, t.id == subSel, if (audio.isEmpty() && t == subs.first()) firstFR else null, onClose) {
                    mediaPlayer.setSpuTrack(t.id)
                    subSel = t.id
                    // The preference holds names, so the off entry is saved as SUB_OFF rather than
                    // its name.
                    VodTrackPrefs.setSub(if (t.id == -1) VodTrackPrefs.SUB_OFF else t.name)
                }
            }
        }
    }
}

@Composable
private fun VodTrackOption(
    name: String,
    selected: Boolean,
    requester: FocusRequester?,
    onClose: () -> Unit,
    onSelect: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Leading spaces align unchecked names with checked ones; the selected check stops focus
    // returning to the current row from re-applying it.
    Text(
        text = (if (selected) "✓ " else "   ") + name,
        color = if (selected) Accent else Color.White,
        fontSize = 14.sp,
        modifier = Modifier
            .fillMaxWidth()
            .let { if (requester != null) it.focusRequester(requester) else it }
            .onFocusChanged { focused = it.isFocused; if (it.isFocused && !selected) onSelect() }
            .onKeyEvent(VodTrackSettingsKeyHandler(onClose))
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) Color.White.copy(0.14f) else Color.Transparent)
            .clickable { onSelect(); onClose() }
            .padding(horizontal = 10.dp, vertical = 8.dp)
    )
}

@Composable
private fun VodExitDialog(
    title: String,
    stayLabel: String,
    exitLabel: String,
    onStay: () -> Unit,
    onExit: () -> Unit,
) {
    // Stay takes the focus on open, so a plain Enter keeps watching instead of exiting.
    val stayFR = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { stayFR.requestFocus() } }
    Box(Modifier.fillMaxSize().background(Color(0xB3000000)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.background(BgCard, RoundedCornerShape(16.dp)).padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                VodDialogButton(stayLabel, stayFR, onStay)
                VodDialogButton(exitLabel, null, onExit)
            }
        }
    }
}

/**
 * Dialog button that fills with the accent while focused; only the stay button gets a requester.
 */
@Composable
private fun VodDialogButton(label: String, requester: FocusRequester?, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Text(
        label, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .let { if (requester != null) it.focusRequester(requester) else it }
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) Accent else Color.White.copy(0.12f))
            .clickable(onClick = onClick)
            .padding(horizontal = 22.dp, vertical = 10.dp)
    )
}
