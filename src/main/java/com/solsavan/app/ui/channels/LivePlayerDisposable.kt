/*
 * Cleanup returned from a DisposableEffect: when the effect leaves composition, it unregisters the
 * lifecycle observer and stops the shared live player.
 */
package com.solsavan.app.ui.channels

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.solsavan.app.data.player.LivePlayerManager

internal class LivePlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Stop is only called after LivePlayerManager reports it has been initialized.
        if (LivePlayerManager.isInitialized) {
            LivePlayerManager.player.stop()
        }
    }
}
