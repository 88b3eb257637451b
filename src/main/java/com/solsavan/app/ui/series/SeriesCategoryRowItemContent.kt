/*
 * Renders one series card per lazy-row index and hands the caller's focus requester only to the
 * first series of the first category; every other card gets none.
 */
package com.solsavan.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.solsavan.app.data.xtream.XtreamSeries

internal class SeriesCategoryRowItemContent(
    private val items: List<XtreamSeries>,
    private val seriesList: List<XtreamSeries>,
    private val isFirstCategory: Boolean,
    private val firstCardFR: FocusRequester?,
    private val onSeriesClick: (XtreamSeries) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val series = items[index]
        // Matches by seriesId against the first entry of seriesList, so seriesList must be
        // non-empty or first() throws.
        val isFirstSeries = series.seriesId == seriesList.first().seriesId
        SeriesCard(
            series = series,
            focusRequester = if (isFirstCategory && isFirstSeries) {
                firstCardFR
            } else {
                null
            },
            onClick = { onSeriesClick(series) },
        )
    }
}
