package com.solsavan.app.ui.series

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.SoftwareKeyboardController

// Hides the software keyboard when the effect is disposed
class KeyboardDisposable(
    private val keyboard: SoftwareKeyboardController?
) : DisposableEffectResult {
    /**
     * A null controller makes dispose do nothing.
     */
    override fun dispose() { keyboard?.hide() }
}
