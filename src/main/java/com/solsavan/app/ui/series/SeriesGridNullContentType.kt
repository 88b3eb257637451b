/*
 * Content-type function returning null for every series, so none is typed.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries

internal object SeriesGridNullContentType : (XtreamSeries) -> Any? {
    override fun invoke(item: XtreamSeries): Any? = null
}
