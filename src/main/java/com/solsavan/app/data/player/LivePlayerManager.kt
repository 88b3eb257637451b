/*
 * Keeps one app-wide ExoPlayer for live streams, created lazily by getOrInit or init and torn down
 * by release, which also clears the remembered URL and the mini player view. The audio helpers all
 * filter currentTracks.groups down to audio groups in the same order, so an index from
 * getAudioTracks points at the same group in selectAudioTrack and getCurrentAudioGroupIndex.
 * Playback errors go to CrashReporter together with the URL being played.
 */
package com.solsavan.app.data.player

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.solsavan.app.data.crash.CrashReporter
import java.util.Locale

@OptIn(UnstableApi::class)
object LivePlayerManager {

    private var _player: ExoPlayer? = null
    /**
     * Throws if read before init or after release; check isInitialized first when that can happen.
     */
    val player: ExoPlayer get() = _player!!
    val isInitialized: Boolean get() = _player != null

    var currentUrl: String = ""
        private set

    var miniPlayerView: PlayerView? = null

    fun getOrInit(context: Context): ExoPlayer {
        if (_player == null) init(context)
        return _player!!
    }

    fun init(context: Context) {
        // Repeated calls do nothing, so there is only one player and one error listener.
        if (_player != null) return
        val dsFactory = DefaultHttpDataSource.Factory()
            .setUserAgent("TopPlayer/1.0")
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(15_000)
            .setAllowCrossProtocolRedirects(true)

        _player = ExoPlayer.Builder(context.applicationContext)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dsFactory))
            .build().also { exo ->
                exo.addListener(object : Player.Listener {
                    override fun onPlayerError(error: PlaybackException) {
                        // currentUrl is read when the error happens, so the log names the stream
                        // that failed.
                        CrashReporter.log(context.applicationContext, "live-player", error, "code=${error.errorCodeName} url=$currentUrl")
                    }
                })
            }
    }

    fun play(url: String) {
        val exo = _player ?: return
        // Reloading is skipped only for the same URL while playing or buffering; the same URL
        // while idle, paused or ended is set and prepared again.
        if (url == currentUrl && (exo.isPlaying || exo.playbackState == Player.STATE_BUFFERING)) return
        currentUrl = url
        exo.setMediaItem(MediaItem.fromUri(url))
        exo.prepare()
        exo.play()
    }

    // ── Selezione traccia audio ───────────────────────────────────────────────

    /** Restituisce la lista delle tracce audio disponibili nel flusso corrente. */
    fun getAudioTracks(): List<Pair<Int, String>> {
        val exo = _player ?: return emptyList()
        return exo.currentTracks.groups
            .filter { it.type == C.TRACK_TYPE_AUDIO }
            .mapIndexed { index, group ->
                val format = group.getTrackFormat(0)
                // A blank language tag counts as no language, so the label or a numbered name is
                // used instead.
                val lang   = format.language?.takeIf { it.isNotBlank() }
                val label  = when {
                    lang != null -> {
                        val display = runCatching { Locale(lang).displayLanguage }.getOrNull()
                        // For a tag such as "it" this gives the language name in the device
                        // locale; if the lookup returns the tag unchanged, the tag itself is
                        // shown.
                        if (display != null && display != lang && display.isNotBlank()) display else lang
                    }
                    !format.label.isNullOrBlank() -> format.label!!
                    else -> "Pista ${index + 1}"
                }
                Pair(index, label)
            }
    }

    /** Seleziona la traccia audio in posizione [groupIndex] nell'ordine restituito da [getAudioTracks]. */
    fun selectAudioTrack(groupIndex: Int) {
        val exo = _player ?: return
        val audioGroups = exo.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
        // An index outside the audio groups is ignored and the selection stays as it was.
        val group = audioGroups.getOrNull(groupIndex) ?: return
        // Earlier audio overrides are cleared first so only this group is forced, always on its
        // first track.
        exo.trackSelectionParameters = exo.trackSelectionParameters
            .buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
            .addOverride(TrackSelectionOverride(group.mediaTrackGroup, 0))
            .build()
    }

    /** Indice nel elenco [getAudioTracks()] della traccia audio attualmente selezionata. */
    fun getCurrentAudioGroupIndex(): Int {
        val exo = _player ?: return 0
        val audioGroups = exo.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
        // indexOfFirst gives -1 when no audio group is selected or there are none, and that is
        // turned into 0.
        return audioGroups.indexOfFirst { it.isSelected }.coerceAtLeast(0)
    }

    fun release() {
        _player?.release()
        _player = null
        currentUrl = ""
        miniPlayerView = null
    }
}
