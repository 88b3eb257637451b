/*
 * Index-based key lookup for channel rows: takes the stream at the index and returns its key.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamLiveStream

internal class ChannelItemKey(
    private val key: (XtreamLiveStream) -> Any,
    private val items: List<XtreamLiveStream>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
