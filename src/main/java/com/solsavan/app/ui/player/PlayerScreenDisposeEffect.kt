/*
 * Cleans up when the player screen leaves composition: it pauses the shared player, ignoring any
 * exception, then restores the saved orientation if an activity exists.
 */
package com.solsavan.app.ui.player

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

import com.solsavan.app.data.player.LivePlayerManager

class PlayerScreenDisposeEffect(
    private val activity: Activity?,
    private val originalOrientation: Int,
) : DisposableEffectResult {

    override fun dispose() {
        runCatching { LivePlayerManager.player.pause() }
        activity?.requestedOrientation = originalOrientation
    }
}
