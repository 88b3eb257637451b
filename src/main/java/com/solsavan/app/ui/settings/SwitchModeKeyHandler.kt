/*
 * On an Enter or D-pad center key-down, switches the app mode in a coroutine: saves the mode,
 * updates the shared state, then calls onSwitchMode.
 */
package com.solsavan.app.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.solsavan.app.data.config.AppModeStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwitchModeKeyHandler(
    private val scope: CoroutineScope,
    private val context: Context,
    private val newMode: String,
    private val onSwitchMode: (() -> Unit)?,
    private val currentMode: MutableState<String>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.DirectionCenter)) {
            // The store write runs in a coroutine launched on scope, so the handler returns before
            // the mode is saved.
            scope.launch {
                AppModeStore.setMode(context, newMode)
                currentMode.value = newMode
                onSwitchMode?.invoke()
            }
            // The event counts as consumed as soon as the work is launched.
            true
        } else false
    }
}
