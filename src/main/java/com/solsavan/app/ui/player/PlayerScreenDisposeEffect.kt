package com.solsavan.app.ui.player

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.solsavan.app.data.player.LivePlayerManager

class PlayerScreenDisposeEffect(
    private val `$this_DisposableEffect`: DisposableEffectScope,
    private val `$activity`: Activity?,
    private val `$prev`: Int,
) : DisposableEffectResult {

    override fun dispose() {
        // runCatching keeps a failing pause from skipping the orientation restore.
        runCatching { LivePlayerManager.player.pause() }
        // Puts back the saved orientation; does nothing without an activity.
        `$activity`?.requestedOrientation = `$prev`
    }
}
