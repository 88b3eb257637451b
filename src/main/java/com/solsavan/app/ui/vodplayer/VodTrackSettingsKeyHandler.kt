/*
 * Calls onClose and consumes the event on key-down of Enter or DirectionCenter.
 */
package com.solsavan.app.ui.vodplayer

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * 字幕/音轨面板卡片的键分派：按下 Enter 或方向键中键时关闭面板并消费该事件。
 */
internal class VodTrackSettingsKeyHandler(
    private val onClose: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean =

                        if (e.type == KeyEventType.KeyDown &&
                            (e.key == Key.Enter || e.key == Key.DirectionCenter)) {
                            // Key-up of those keys, and every other key, return false, so the
                            // event is left unconsumed for other handlers.
                            onClose(); true
                        } else false
                }
