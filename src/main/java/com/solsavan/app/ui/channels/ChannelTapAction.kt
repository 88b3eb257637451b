/*
 * Binds a tap handler to one stream; invoking it passes that stream to onTap.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamLiveStream

private class ChannelTapAction(
    private val onTap: (XtreamLiveStream) -> Unit,
    private val stream: XtreamLiveStream
) : () -> Unit {
    override fun invoke() {
        onTap(stream)
    }
}
