/*
 * Second app-wide player, built on LibVLC: init creates one LibVLC instance with RTSP over TCP and
 * caching given in milliseconds, plus one MediaPlayer bound to it, and later calls do nothing.
 * play works only after init, and attachTo and detach bind the video output to a VLCVideoLayout.
 */
package com.solsavan.app.data.player

import android.content.Context
import android.net.Uri
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

object PlayerManager {

    private var libVLC: LibVLC? = null
    private var _mediaPlayer: MediaPlayer? = null
    val mediaPlayer: MediaPlayer? get() = _mediaPlayer

    var currentUrl: String = ""
        private set

    fun init(context: Context) {
        if (libVLC != null) return
        val args = arrayListOf(
            "--no-drop-late-frames",
            "--no-skip-frames",
            "--rtsp-tcp",
            "--network-caching=1500",
            "--file-caching=500"
        )
        libVLC = LibVLC(context.applicationContext, args)
        _mediaPlayer = MediaPlayer(libVLC!!)
    }

    fun play(url: String) {
        val player = _mediaPlayer ?: return
        val vlc = libVLC ?: return
        // The same URL is reloaded unless it is already playing.
        if (url == currentUrl && player.isPlaying) return
        currentUrl = url
        // The old stream is stopped before the new media is set.
        player.stop()
        val media = Media(vlc, Uri.parse(url))
        media.addOption(":network-caching=1500")
        player.media = media
        // The local reference is released once the player holds the media.
        media.release()
        player.play()
    }

    /**
     * Aggancia il player al VLCVideoLayout fornito.
     */
    fun attachTo(layout: VLCVideoLayout) {
        _mediaPlayer?.attachViews(layout, null, false, false)
    }

    /**
     * Sgancia il player corrente dal suo layout (se presente).
     */
    fun detach() {
        _mediaPlayer?.detachViews()
    }
}
