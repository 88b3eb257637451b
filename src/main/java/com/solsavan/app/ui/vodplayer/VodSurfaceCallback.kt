/*
 * Ties VLC video output to a SurfaceHolder's surface lifecycle and starts playback once a surface
 * exists. surfaceCreated attaches the output before calling playMedia, then changes trackApplyKey.
 * Size changes are forwarded to VLC, and destroying the surface detaches the output. playMedia
 * builds a Media with HTTP user-agent and network-caching options.
 */
package com.solsavan.app.ui.vodplayer

import android.net.Uri
import android.view.SurfaceHolder
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

// Yüzey hazır olduğunda VLC çıktısını bağlar ve medyayı (gerekirse kaldığı yerden) başlatır.
internal class VodSurfaceCallback(
    private val mediaPlayer: MediaPlayer,
    private val libVLC: LibVLC,
    private val currentUrl: MutableState<String>,
    private val resumeMs: MutableLongState,
    private val trackApplyKey: MutableIntState,
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        mediaPlayer.vlcVout.setVideoSurface(holder.surface, holder)
        mediaPlayer.vlcVout.attachViews()
        playMedia(mediaPlayer, libVLC, currentUrl.value, resumeMs.value)
        trackApplyKey.intValue++
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mediaPlayer.vlcVout.setWindowSize(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        runCatching { mediaPlayer.vlcVout.detachViews() }
    }
}

/** Loads [url] into the player and plays it, from [resumeMs] when that is past 3 s. */
internal fun playMedia(mediaPlayer: MediaPlayer, libVLC: LibVLC, url: String, resumeMs: Long) {
    val media = Media(libVLC, Uri.parse(url))
    media.addOption(":http-user-agent=TopPlayer/1.0")
    media.addOption(":network-caching=1200")
    mediaPlayer.media = media
    // The local Media handle is released once the player has been given it.
    media.release()
    mediaPlayer.play()
    // The seek is applied after play(). A resumeMs of 3 000 or less plays from the start; for
    // example, 2 000 begins at 0.
    if (resumeMs > 3_000L) mediaPlayer.time = resumeMs
}
