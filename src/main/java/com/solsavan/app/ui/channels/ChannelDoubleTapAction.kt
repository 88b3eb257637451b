/*
 * Binds a double-tap handler to one live stream, so invoking it with no arguments passes that
 * stream to onDoubleTap.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamLiveStream

private class ChannelDoubleTapAction(
    private val onDoubleTap: (XtreamLiveStream) -> Unit,
    private val stream: XtreamLiveStream
) : () -> Unit {
    override fun invoke() {
        onDoubleTap(stream)
    }
}
