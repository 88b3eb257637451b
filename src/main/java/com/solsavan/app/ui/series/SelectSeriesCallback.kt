/*
 * Forwards whatever series it receives to the view model's selectSeries, as a reusable callback.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries

internal class SelectSeriesCallback(private val vm: SeriesViewModel) : (XtreamSeries) -> Unit {
    override fun invoke(series: XtreamSeries) = vm.selectSeries(series)
}
