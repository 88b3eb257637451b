/*
 * Maps a list index to the caller's key for the series at that position.
 */
package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamSeries

class Top10SeriesKeyFunction(
    private val key: (Int, XtreamSeries) -> Any,
    private val items: List<XtreamSeries>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
