/*
 * Maps a grid index to its key by applying the key function to the series at that index.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries

internal class SeriesGridKey(
    private val key: (XtreamSeries) -> Any,
    private val items: List<XtreamSeries>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
