package com.solsavan.app.ui.vodplayer

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

// Ekrandan çıkınca etkinliğin önceki yönlendirmesini geri yükler.
class OrientationRestorer(
    private val activity: Activity?,
    private val prev: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // Does nothing when activity is null.
        activity?.requestedOrientation = prev
    }
}
