/*
 * Index-based content-type lookup for channel rows: takes the stream at the index and applies
 * contentType to it.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamLiveStream

internal class ChannelItemContentType(
    private val contentType: (XtreamLiveStream) -> Any?,
    private val items: List<XtreamLiveStream>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
