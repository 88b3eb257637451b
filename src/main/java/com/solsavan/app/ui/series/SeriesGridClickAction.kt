/*
 * Click callback that forwards the captured series to the given handler.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries

internal class SeriesGridClickAction(
    private val onClick: (XtreamSeries) -> Unit,
    private val series: XtreamSeries,
) : () -> Unit {
    override fun invoke() {
        onClick(series)
    }
}
