/*
 * Draws the series poster at one index of the row. It picks the series, decides whether to
 * highlight it, and remembers a SeriesItemClick that calls onOpenSeries with that series'
 * seriesId. PosterCard then receives the name, cover, rating, click action and highlight flag.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solsavan.app.data.xtream.XtreamSeries

/**
 * Póster de una serie de la fila. En TV se resalta el primero
 * si esta fila es la primera y el usuario todavía no interactuó.
 */
internal class SeriesItemContent(
    private val items: List<XtreamSeries>,
    private val isTv: Boolean,
    private val firstRow: String,
    private val onOpenSeries: (Int) -> Unit,
    private val userInteracted: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val series = items[index]

        // For example, on TV with firstRow "latestSeries", poster 0 is highlighted until the user
        // interacts. Reading userInteracted.value here makes this poster recompose when that flag
        // flips.
        val isHighlighted =
            isTv &&
                    firstRow == "latestSeries" &&
                    index == 0 &&
                    !userInteracted.value

        // The click object is rebuilt only when the callback or the series changes, so PosterCard
        // keeps the same onClick across recompositions.
        val onClick =
            remember(
                onOpenSeries,
                series
            ) {
                SeriesItemClick(
                    onOpenSeries = onOpenSeries,
                    serie = series
                )
            }

        PosterCard(
            title = series.name,
            imageUrl = series.cover,
            rating = series.rating,
            onClick = onClick,
            isHighlighted = isHighlighted
        )
    }
}
