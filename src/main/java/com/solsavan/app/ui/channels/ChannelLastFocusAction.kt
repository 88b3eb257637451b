/*
 * Callback bound to one stream id; when invoked, it writes that id into lastFocusedId, which
 * restoreChannelListFocus checks first.
 */
package com.solsavan.app.ui.channels

import androidx.compose.runtime.MutableState

private class ChannelLastFocusAction(
    private val streamId: Int,
    private val lastFocusedId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        lastFocusedId.value = streamId
    }
}
