/*
 * Returns the same null content type for every top series index.
 */
package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamSeries

class Top10SeriesContentType(
    private val items: List<XtreamSeries>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
