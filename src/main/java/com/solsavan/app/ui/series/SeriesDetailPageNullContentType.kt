package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamEpisode

internal class SeriesDetailPageNullContentType(
    private val items: List<XtreamEpisode>,
) : (Int) -> Any? {
    // The item is still looked up, but no content type is given.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        return null
    }
}
