/*
 * Renders the latest-series row of the home list. The invoke extension builds a HomeRow titled
 * from strings and fills it with one HomeSeriesCard per series, passing the stored flags and
 * callback to every card unchanged. It must only run while state is Ready, because the unchecked
 * cast throws ClassCastException on Loading.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solsavan.app.ui.theme.AppStrings

/** Latest-series row of [HomeScreen]'s home LazyColumn. */
internal class LatestSeriesItem(
    private val strings: AppStrings,
    private val state: HomeUiState,
    private val firstRow: String,
    private val onOpenSeries: (Int) -> Unit,
    private val isTv: Boolean,
    private val userInteracted: MutableState<Boolean>
) {
    /**
     * As a LazyItemScope extension it can only be called inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // ── Latest series row ──
        val latestSeries = strings.homeLatestSeries
        // Items are keyed by seriesId, so duplicate IDs in latestSeries make the lazy list throw;
        // index goes to each card with firstRow.
        HomeRow(
            title = latestSeries,
            content = {
                val ready = state as HomeUiState.Ready
                itemsIndexed(
                    items = ready.latestSeries,
                    key = { _, s -> s.seriesId },
                ) { index, series ->
                    HomeSeriesCard(
                        series = series,
                        index = index,
                        isTv = isTv,
                        firstRow = firstRow,
                        onOpenSeries = onOpenSeries,
                        userInteracted = userInteracted,
                    )
                }
            },
        )
    }

}
