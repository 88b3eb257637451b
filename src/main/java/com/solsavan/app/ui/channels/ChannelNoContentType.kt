/*
 * Content-type function that returns null for every stream, so all channel rows share one type.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamLiveStream

internal object ChannelNoContentType : (XtreamLiveStream) -> Any? {
    override fun invoke(stream: XtreamLiveStream): Any? = null
}
