package com.solsavan.app.ui.movies

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Hides the software keyboard, if any, when the effect is disposed. */
internal class KeyboardHider(
    private val keyboard: SoftwareKeyboardController?,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null controller, disposing does nothing; otherwise the keyboard closes on leaving
        // composition.
        keyboard?.hide()
    }
}
