package com.solsavan.app.ui.channels

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.solsavan.app.data.xtream.XtreamCredentials

/**
 * Key handler of the full player: Up/Down step to the previous/next
 * channel and wake the controls; Left/Right/Enter only wake the controls
 * while they are hidden. Back and all other keys are left unconsumed.
 */
internal class ChannelsScreenKeyHandler(
    private val creds: XtreamCredentials,
    private val fullPlayerIndex: MutableIntState,
    private val showControls: MutableState<Boolean>,
    private val controlsKey: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown acts, so each press is handled once and its KeyUp passes on unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionUp -> {
                // The channel changes before the controls wake. Both steps run and the event is
                // consumed.
                goPrev(creds, fullPlayerIndex); wakeControls(showControls, controlsKey); true
            }
            Key.DirectionDown -> {
                goNext(creds, fullPlayerIndex); wakeControls(showControls, controlsKey); true
            }
            Key.DirectionLeft,
            Key.DirectionRight,
            Key.Enter -> {
                // With the controls already shown, false leaves these keys unconsumed so they can
                // reach the focused control.
                if (!showControls.value) {
                    wakeControls(showControls, controlsKey); true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
