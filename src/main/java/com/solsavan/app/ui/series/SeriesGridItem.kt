/*
 * Draws one series card for a grid index and builds the card's click action once for each callback
 * and series pair.
 */
package com.solsavan.app.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.solsavan.app.data.xtream.XtreamSeries

// Grid cell showing the series at the given index
@Composable
fun LazyGridItemScope.SeriesGridItem(
    items: List<XtreamSeries>,
    index: Int,
    onClick: (XtreamSeries) -> Unit
) {
    // Throws if index lies outside items.
    val s = items[index]
    // Keyed on both values, so a change to either one yields a new action.
    val click = remember(onClick, s) { SeriesGridClickAction(onClick, s) }
    SeriesCard(s, null, click)
}
