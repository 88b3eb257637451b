/*
 * Turns a per-series content-type function into an index-based one, reading each index from the
 * captured list.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries

private class SeriesCategoryRowContentType(
    private val contentType: (XtreamSeries) -> Any?,
    private val items: List<XtreamSeries>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
