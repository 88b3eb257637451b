/*
 * Draws the latest series as a row of poster cards that scrolls sideways, with 16 dp edge padding
 * and 10 dp gaps. Tapping a card passes that series' id to onOpenSeries. Unlike the movie
 * carousel, this row adds no section title of its own.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.solsavan.app.data.xtream.XtreamSeries

/**
 * Latest series carousel; a poster click opens the series by its id.
 * Used as a composable operator.
 */
internal class LatestSeriesRow(
    private val latestSeries: List<XtreamSeries>,
    private val onOpenSeries: (seriesId: Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Series ids are the item keys, so they must be unique within latestSeries.
            items(latestSeries, key = { it.seriesId }) { s ->
                PosterCard(s.name, s.cover, { onOpenSeries(s.seriesId) })
            }
        }
    }
}
