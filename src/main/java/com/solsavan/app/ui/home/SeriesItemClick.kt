package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamSeries

/**
 * Acción del póster de una serie: la abre con onOpenSeries(serie.seriesId).
 */
internal class SeriesItemClick(
    private val onOpenSeries: (Int) -> Unit,
    private val serie: XtreamSeries
) : () -> Unit {

    /**
     * Only the series id is passed on.
     */
    override fun invoke() {

        onOpenSeries(serie.seriesId)
    }
}
