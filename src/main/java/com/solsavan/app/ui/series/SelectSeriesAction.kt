/*
 * Wraps the selection of one series on the view model as a no-argument callback.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries

internal class SelectSeriesAction(
    private val vm: SeriesViewModel,
    private val series: XtreamSeries
) : () -> Unit {
    override fun invoke() = vm.selectSeries(series)
}
