/*
 * Seeks the player 30 s back or forward on left/right key-down and copies the new position into
 * the shared position and slider state. seekAccumMs keeps a signed running total of consecutive
 * jumps in one direction, and seekAccumKey changes on each jump. Nothing moves until durationMs is
 * positive, but the key is still consumed.
 */
package com.solsavan.app.ui.vodplayer

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import org.videolan.libvlc.MediaPlayer

// Sol/sağ tuşlarıyla 30 saniyelik atlama yapar ve aynı yöndeki atlamaları biriktirir.
internal class VodSeekKeyListener(
    private val mediaPlayer: MediaPlayer,
    private val durationMs: MutableLongState,
    private val currentMs: MutableLongState,
    private val seekValue: MutableFloatState,
    private val seekAccumMs: MutableLongState,
    private val seekAccumKey: MutableIntState,
    private val controlsKey: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionLeft -> {
                // Without a known duration, the seek is skipped; the slider fraction below also
                // needs a positive divisor.
                if (durationMs.longValue > 0) {
                    val target = (currentMs.longValue - 30_000L).coerceAtLeast(0L)
                    mediaPlayer.time = target
                    currentMs.longValue = target
                    seekValue.floatValue = target.toFloat() / durationMs.longValue
                    // Repeated left presses keep adding, so -30 000 becomes -60 000. A left press
                    // after any rightward total restarts at -30 000.
                    seekAccumMs.longValue =
                        (if (seekAccumMs.longValue < 0) seekAccumMs.longValue else 0L) - 30_000L
                    seekAccumKey.intValue++
                    controlsKey.intValue++
                }
                true
            }

            Key.DirectionRight -> {
                if (durationMs.longValue > 0) {
                    // The target is clamped at the end: at 590 000 of 600 000 it becomes 600 000,
                    // and the slider value becomes 1.0.
                    val target = (currentMs.longValue + 30_000L).coerceAtMost(durationMs.longValue)
                    mediaPlayer.time = target
                    currentMs.longValue = target
                    seekValue.floatValue = target.toFloat() / durationMs.longValue
                    // This mirrors the left case: a positive total grows, and anything else
                    // restarts at +30 000.
                    seekAccumMs.longValue =
                        (if (seekAccumMs.longValue > 0) seekAccumMs.longValue else 0L) + 30_000L
                    seekAccumKey.intValue++
                    controlsKey.intValue++
                }
                true
            }

            else -> false
        }
    }
}
