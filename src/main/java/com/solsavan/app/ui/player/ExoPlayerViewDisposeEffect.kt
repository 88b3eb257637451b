package com.solsavan.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.ui.PlayerView

import com.solsavan.app.data.player.LivePlayerManager

class ExoPlayerViewDisposeEffect(
    private val fullViewRef: MutableState<PlayerView?>,
) : DisposableEffectResult {

    /**
     * Runs when the full view leaves composition; clearing the ref stops the disposed view being
     * reused.
     */
    override fun dispose() {
        val mini = LivePlayerManager.miniPlayerView
        val full = fullViewRef.value
        // Detach both views first, then hand the player back to the mini view.
        mini?.player = null
        full?.player = null
        // With no mini view, the player is left attached to no view.
        mini?.player = LivePlayerManager.player
        fullViewRef.value = null
    }
}
