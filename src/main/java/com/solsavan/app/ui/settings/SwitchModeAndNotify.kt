/*
 * Saves the new mode, copies it into the shared state, then runs the optional callback, in that
 * order.
 */
package com.solsavan.app.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solsavan.app.data.config.AppModeStore

internal suspend fun switchModeAndNotify(
    context: Context,
    newMode: String,
    onSwitchMode: (() -> Unit)?,
    currentMode: MutableState<String>,
) {
    AppModeStore.setMode(context, newMode)
    currentMode.value = newMode
    onSwitchMode?.invoke()
}
