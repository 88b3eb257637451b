/*
 * Draws the transparent overlay shown over a playing VOD video: a poster, a clock, the title, a
 * subtitle line with an estimated end time, a progress bar with elapsed and remaining time,
 * transport buttons and, for series, an episode queue row. Every value it shows or changes is a
 * state holder or focus requester passed in by the caller, so the overlay and the player screen
 * read and write the same state. Seeking only updates the displayed position until a slider drag
 * ends, which writes mediaPlayer.time, while D-pad seeking only adds to seekAccumMs and bumps
 * seekAccumKey. Previous, next and queue selection go to playPrevious, playNext and playAt with
 * the same set of position, duration, seek, buffering and track holders. Closing the queue returns
 * focus to the play button through runCatching, so a requester that is not attached does not throw
 * out of the click.
 */
package com.solsavan.app.ui.vodplayer

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.solsavan.app.data.player.VodPlaylist
import com.solsavan.app.ui.theme.AppStrings
import com.solsavan.app.ui.theme.Accent
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

/**
 * Keeps no state of its own: each MutableState, FocusRequester and callback comes from the caller,
 * and the overlay reads or writes them directly. The caller must therefore keep them alive across
 * recompositions, and they must be the same instances the playback code uses.
 */
internal class VodPlayerControls(
    private val isSeries: Boolean,
    private val currentEp: MutableState<VodPlaylist.Ep?>,
    private val vodPoster: String?,
    private val context: Context,
    private val queueFR: FocusRequester,
    private val mediaPlayer: MediaPlayer,
    private val libVlc: LibVLC,
    private val currentTitle: MutableState<String>,
    private val clockLabel: MutableState<String>,
    private val sliderFR: FocusRequester,
    private val durationMs: MutableLongState,
    private val currentMs: MutableLongState,
    private val sliderFocused: MutableState<Boolean>,
    private val seekValue: MutableFloatState,
    private val seekAccumMs: MutableLongState,
    private val seekAccumKey: MutableIntState,
    private val controlsKey: MutableIntState,
    private val resetAuto: () -> Unit,
    private val isSeeking: MutableState<Boolean>,
    private val strings: AppStrings,
    private val prevFR: FocusRequester,
    private val back10FR: FocusRequester,
    private val doSeekBack: () -> Unit,
    private val playFR: FocusRequester,
    private val doPlayPause: () -> Unit,
    private val fwd10FR: FocusRequester,
    private val doSeekFwd: () -> Unit,
    private val nextFR: FocusRequester,
    private val onBack: () -> Unit,
    private val autoAdvanceCount: MutableIntState,
    private val currentUrl: MutableState<String>,
    private val resumeMs: MutableLongState,
    private val isBuffering: MutableState<Boolean>,
    private val advancing: MutableState<Boolean>,
    private val trackApplyKey: MutableIntState,
    private val showQueue: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val ccFR: FocusRequester,
    private val audioFR: FocusRequester,
    private val settingsOpen: MutableState<Boolean>
) {
    // Declared as an extension on AnimatedVisibilityScope, so it can only be called from inside an
    // AnimatedVisibility content block. It reads the shared states on each composition, so any
    // write to them, from here or from the player, redraws the overlay.
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // Both conditions are needed: a series whose playlist is empty shows no Prev button. For a
        // film, hasEpisodes and hasNext are both false, so only the seek, play, subtitle and audio
        // buttons appear.
        val hasEpisodes = isSeries && VodPlaylist.episodes.isNotEmpty()
        // hasNext comes from the playlist, so the Next button disappears on the last episode while
        // Prev stays as long as the playlist has any episodes.
        val hasNext = isSeries && VodPlaylist.hasNext()
        // Films get an empty subtitle, which leaves the end-time group alone on that row.
        val subtitle = if (isSeries) episodeSubtitle(currentEp.value) else ""
        // D-pad left/right on the focused progress bar accumulates a seek offset
        val sliderKeyHandler = remember(mediaPlayer) {
            { ev: KeyEvent ->
                val step = when (ev.key) {
                    // A press moves by ten seconds. Any other key gives 0, the handler returns
                    // false, and up or down can still move focus off the bar.
                    Key.DirectionLeft -> -10_000L
                    Key.DirectionRight -> 10_000L
                    else -> 0L
                }
                // Only KeyDown counts, so one press is not applied again when the key is released.
                // While durationMs is 0 the length is unknown, so nothing is accumulated and the
                // event is not consumed.
                if (step != 0L && ev.type == KeyEventType.KeyDown && durationMs.value > 0) {
                    // Repeated presses add up, and the target is always the player's current time
                    // plus the whole accumulated offset, not the previous target plus one step.
                    // Example: the player is at 60 000 ms and three Right presses give 30 000, so
                    // the target is 90 000. If the duration is 80 000, it is clamped to 80 000.
                    seekAccumMs.value += step
                    val target = (mediaPlayer.time + seekAccumMs.value).coerceIn(0L, durationMs.value)
                    currentMs.value = target
                    // The slider takes a 0..1 fraction, for example 90 000 / 120 000 = 0.75. The
                    // division is safe because durationMs is above zero in this branch.
                    seekValue.value = target.toFloat() / durationMs.value
                    // The handler never sets mediaPlayer.time. It only bumps seekAccumKey to mark
                    // a new accumulated offset and bumps controlsKey, then returns true so the key
                    // is consumed.
                    seekAccumKey.intValue++
                    controlsKey.intValue++
                    true
                } else false
            }
        }

        // ── FULL-SCREEN transparent overlay ────────────────────────────────────
        // NO dark background box — the video stays visible.
        // A multi-stop gradient goes from a light tint in the center to dark at
        // each edge so white text always contrasts.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        // dark top → light center (35%–65%) → dark bottom
                        0f    to Color(0xB3000000), // top: ~70% black for title legibility
                        0.35f to Color(0x33000000), // clear
                        0.65f to Color(0x33000000), // clear
                        1f    to Color(0xD9000000)  // bottom: strong gradient for controls
                    )
                )
        ) {

            // ── Poster — pinned top-left ──────────────────────────────────────
            if (!vodPoster.isNullOrBlank()) {
                // Shown only when a poster URL is present. ContentScale.Fit inside a 200 dp wide
                // box capped at 160 dp keeps both wide and tall artwork uncropped.
                AsyncImage(
                    model = ImageRequest.Builder(context).data(vodPoster).build(),
                    contentDescription = currentTitle.value,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 40.dp, top = 36.dp)
                        .width(200.dp)
                        .heightIn(max = 160.dp)
                        .clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Fit
                )
            }

            // ── Clock — top-right, always visible during overlay ──────────────
            Text(
                text = clockLabel.value,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 40.dp, end = 44.dp),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )

            // ── Bottom strip: title + progress + transport ────────────────────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(horizontal = 44.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Title — bold
                Text(
                    text = currentTitle.value,
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Subtitle + estimated end time
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight with fill = false lets a long subtitle shrink and end in an ellipsis
                    // without pushing the end-time group off the row, and a short one takes only
                    // its own width.
                    Text(
                        text = subtitle,
                        modifier = Modifier.weight(1f, fill = false),
                        color = Color(0xFFB9C0C9),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The end time and its icon appear only once a duration is known. Before that
                    // the row holds just the subtitle.
                    if (durationMs.value > 0) {
                        Spacer(Modifier.width(12.dp))
                        Row(verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                            Icon(Icons.Filled.Schedule, null,
                                modifier = Modifier.size(14.dp),
                                tint = Color.White.copy(0.6f))
                            // endsAtLabel receives the remaining milliseconds, clamped so that it
                            // is never negative. Example: a duration of 3 600 000 and a position
                            // of 600 000 pass 3 000 000. A position past the reported duration
                            // passes 0.
                            Text(
                                text = "Termina ${endsAtLabel((durationMs.value - currentMs.value).coerceAtLeast(0L))}",
                                color = Color(0xFFB9C0C9), fontSize = 14.sp
                            )
                        }
                    }
                }

                // The Box below takes focus and handles D-pad seeking, while the Slider inside
                // cannot take focus, so arrow keys reach sliderKeyHandler. A drag on the Slider
                // only updates seekValue and currentMs, with isSeeking set. The player time is
                // written once, when the drag ends and the duration is above zero. The thumb's
                // look follows sliderFocused, which is set from the Box's focus.
                Spacer(Modifier.height(6.dp))

                // Progress bar — full width, time row below
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(sliderFR)
                        .onFocusChanged { sliderFocused.value = it.isFocused }
                        .focusable()
                        .onKeyEvent(sliderKeyHandler)
                ) {
                    // Track + thumb
                    Slider(
                        value = seekValue.value,
                        onValueChange = { v ->
                            resetAuto(); isSeeking.value = true; seekValue.value = v
                            currentMs.value = (v * durationMs.value).toLong()
                        },
                        modifier = Modifier.fillMaxWidth().focusProperties { canFocus = false },
                        onValueChangeFinished = {
                            if (durationMs.value > 0)
                                mediaPlayer.time = (seekValue.value * durationMs.value).toLong()
                            isSeeking.value = false
                            controlsKey.intValue++
                        },
                        colors = SliderDefaults.colors(
                            thumbColor = Accent,
                            activeTrackColor = Accent,
                            inactiveTrackColor = Color.White.copy(0.3f)
                        ),
                        thumb = { VodSliderThumb(sliderFocused)(it) }
                    )
                }
                // Time row below progress bar
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // currentMs is also written by both seek paths, so during a seek this shows
                    // the previewed target instead of the playing position.
                    Text(formatMs(currentMs.value), color = Color.White.copy(0.85f), fontSize = 13.sp)
                    Text(
                        if (durationMs.value > 0) formatRemaining(durationMs.value - currentMs.value) else "",
                        color = Color.White.copy(0.85f), fontSize = 13.sp
                    )
                }

                // The buttons below each pass an onDpad handler. For series most handlers set
                // showQueue and return true, which marks the event as handled. For films they
                // return false, so the event is left to other handlers.
                Spacer(Modifier.height(10.dp))

                // Transport row: icons with labels below
                // Layout: [Prev · -10 · PlayPause · +10 · Next] centered, [CC · Audio] at the end
                Box(modifier = Modifier.fillMaxWidth()) {
                    // CENTER transport
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // ⏮ Prev (series)
                        if (hasEpisodes) {
                            // Shown whenever the series has episodes. playPrevious receives the
                            // same holders as playNext and playAt, so going back resets position,
                            // duration, seek and buffering state the same way.
                            VodTransportButton(
                                icon = Icons.Filled.SkipPrevious, label = strings.prevEpLabel,
                                focusRequester = prevFR,
                                onClick = { playPrevious(mediaPlayer, controlsKey, autoAdvanceCount, currentUrl, currentTitle,
                                    currentEp, resumeMs, libVlc, currentMs, durationMs, seekValue, isSeeking, isBuffering, advancing, trackApplyKey) },
                                onDpad = { showQueue.value = true; true }
                            )
                        }
                        // -10
                        VodTransportButton(
                            icon = Icons.Filled.Replay10, label = strings.seekBack,
                            focusRequester = back10FR,
                            onClick = { doSeekBack() },
                            onDpad = { if (isSeries) { showQueue.value = true; true } else false }
                        )
                        // Play / Pause
                        VodPlayPauseButton(
                            isPlaying = isPlaying.value,
                            requester = playFR,
                            onClick = { doPlayPause() },
                            onDpad = { if (isSeries) { showQueue.value = true; true } else false }
                        )
                        // +10
                        VodTransportButton(
                            icon = Icons.Filled.Forward10, label = strings.seekForward,
                            focusRequester = fwd10FR,
                            onClick = { doSeekFwd() },
                            onDpad = { if (isSeries) { showQueue.value = true; true } else false }
                        )
                        // ⏭ Next (series)
                        if (hasNext) {
                            // Setting advancing before playNext runs means that further presses do
                            // nothing while it stays true. playNext receives the same holder, so
                            // whether it is cleared depends on that call.
                            VodTransportButton(
                                icon = Icons.Filled.SkipNext, label = strings.nextEpLabel,
                                focusRequester = nextFR,
                                onClick = { if (!advancing.value) { advancing.value = true
                                    // false: a press, not an episode's end, so the "still watching"
                                    // count starts again. The same state holders go in as for prev
                                    // and queue selection, so all three paths reset position,
                                    // duration and seek state alike.
                                    playNext(onBack, autoAdvanceCount, currentUrl, currentTitle, currentEp, resumeMs,
                                        mediaPlayer, libVlc, currentMs, durationMs, seekValue, isSeeking, isBuffering, advancing, trackApplyKey, false) } },
                                onDpad = { showQueue.value = true; true }
                            )
                        }
                    }
                    // RIGHT: subs + audio
                    Row(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The subtitle and audio buttons open the same settings panel through
                        // settingsOpen. Each calls resetAuto first, as the slider does when
                        // dragged.
                        VodTransportButton(
                            icon = Icons.Filled.ClosedCaption, label = strings.subtitles,
                            focusRequester = ccFR, onClick = { resetAuto(); settingsOpen.value = true },
                            onDpad = { if (isSeries) { showQueue.value = true; true } else false }
                        )
                        // This is the last focusable control on the row. When the series queue is
                        // open, choosing an episode hides the queue before playAt starts it.
                        // Closing the queue bumps controlsKey and moves focus back to the play
                        // button.
                        VodTransportButton(
                            icon = Icons.Filled.VolumeUp, label = strings.audioTracks,
                            focusRequester = audioFR, onClick = { resetAuto(); settingsOpen.value = true },
                            onDpad = { if (isSeries) { showQueue.value = true; true } else false }
                        )
                    }
                }
            } // end bottom Column
            // Queue row
            if (showQueue.value && isSeries) {
                // The playlist index is read when this composes, so the queue marks the episode
                // current at the moment it opens.
                // The queue is hidden before playAt runs, so the new episode starts without the
                // queue over it.
                VodQueueRow(
                    context = context,
                    index = VodPlaylist.index,
                    requester = queueFR,
                    onSelect = { idx ->
                        showQueue.value = false
                        playAt(autoAdvanceCount, currentUrl, currentTitle, currentEp, resumeMs, mediaPlayer, libVlc,
                            currentMs, durationMs, seekValue, isSeeking, isBuffering, advancing, trackApplyKey, idx)
                    },
                    onClose = { showQueue.value = false; controlsKey.intValue++; runCatching { playFR.requestFocus() } },
                    modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth()
                )
            }
        } // end full-screen Box
    }
}
