/*
 * Saves the watch position and then tears down the VLC player when the owning composition is
 * disposed. The save runs inside runCatching, so a failure there does not stop the release steps
 * that follow. Teardown runs in a fixed order: the listener is cleared and playback stopped, then
 * the video output is detached, and finally the player and then LibVLC are released.
 */
package com.solsavan.app.ui.vodplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.solsavan.app.data.player.VodPlaylist
import com.solsavan.app.data.vod.VodProgressStore
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

// Oynatıcı ekrandan çıkarken ilerlemeyi kaydeder ve VLC kaynaklarını serbest bırakır.
class VodPlayerDisposer(
    private val scope: DisposableEffectScope,
    private val mediaPlayer: MediaPlayer,
    private val libVLC: LibVLC,
    private val vodType: String,
    private val vodPoster: String,
    private val currentUrl: MutableState<String>,
    private val currentTitle: MutableState<String>,
    private val currentEp: MutableState<VodPlaylist.Ep?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Sonradan devam edebilmek için izleme konumunu kaydet.
        runCatching {
            val pos = mediaPlayer.time.coerceAtLeast(0L)
            val dur = mediaPlayer.length.coerceAtLeast(0L)
            // Saves only when the length is known and more than 3 s have been watched; for
            // example, pos 2 500 with dur 600 000 saves nothing.
            if (dur > 0 && pos > 3_000L) {
                VodProgressStore.save(
                    currentUrl.value, vodType, currentTitle.value, vodPoster, currentUrl.value,
                    pos, dur, System.currentTimeMillis(),
                    VodPlaylist.seriesId,
                    currentEp.value?.season ?: 0,
                    currentEp.value?.episode ?: 0,
                )
            }
        }
        // The listener is cleared before stop() so that events raised while stopping are not
        // delivered.
        mediaPlayer.setEventListener(null)
        mediaPlayer.stop()
        runCatching { mediaPlayer.vlcVout.detachViews() }
        mediaPlayer.release()
        // LibVLC is released last, after the MediaPlayer that was built from it.
        libVLC.release()
    }
}
