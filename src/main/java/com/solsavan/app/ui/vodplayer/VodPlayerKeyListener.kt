/*
 * Handles remote key-down events for the player screen and returns true when it consumes one. Back
 * closes one open layer per press, in a fixed order (queue, settings, exit dialog, controls), and
 * only asks to exit when none is open. Play/pause, and the first press of Enter or a direction
 * key, show the controls. Once the controls are visible, those navigation keys are passed on.
 * Bumping controlsKey changes a counter that other code can key on.
 */
package com.solsavan.app.ui.vodplayer

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Oynatıcı ekranının uzaktan kumanda tuşlarını işler: geri, menü, oynat/duraklat ve yön tuşları.
internal class VodPlayerKeyListener(
    private val resetAuto: () -> Unit,
    private val doPlayPause: () -> Unit,
    private val showQueue: MutableState<Boolean>,
    private val controlsKey: MutableIntState,
    private val settingsOpen: MutableState<Boolean>,
    private val showExitDialog: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events are ignored, so each press acts once.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Back -> {
                // The branches are checked in order, so a single press closes only the first open
                // layer.
                when {
                    showQueue.value -> {
                        showQueue.value = false
                        controlsKey.intValue++
                    }

                    settingsOpen.value -> settingsOpen.value = false
                    showExitDialog.value -> showExitDialog.value = false
                    showControls.value -> showControls.value = false
                    else -> showExitDialog.value = true
                }
                true
            }

            Key.Menu -> {
                resetAuto()
                settingsOpen.value = true
                true
            }

            Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause -> {
                doPlayPause()
                showControls.value = true
                controlsKey.intValue++
                true
            }

            // These keys are consumed only when they reveal hidden controls.
            Key.Enter, Key.DirectionCenter,
            Key.DirectionUp, Key.DirectionDown, Key.DirectionLeft, Key.DirectionRight -> {
                if (!showControls.value) {
                    resetAuto()
                    showControls.value = true
                    controlsKey.intValue++
                    true
                } else {
                    false // kontroller açıkken yön tuşları odaklanabilir öğeyi yönetsin
                }
            }

            else -> false
        }
    }
}
