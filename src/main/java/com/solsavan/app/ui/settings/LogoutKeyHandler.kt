/*
 * Key callback that runs onLogout when Enter or the D-pad center is pressed.
 */
package com.solsavan.app.ui.settings

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LogoutKeyHandler(private val onLogout: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown matches, so the paired key-up returns false instead of triggering logout
        // twice.
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.DirectionCenter)) {
            onLogout(); true
        } else false
    }
}
