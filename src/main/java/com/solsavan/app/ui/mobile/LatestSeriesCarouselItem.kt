/*
 * Places a row of the given series inside a carousel section, emitted as a lazy list item.
 */
package com.solsavan.app.ui.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.ui.theme.AppStrings

class LatestSeriesCarouselItem(
    private val s: AppStrings,
    private val latestSeries: List<XtreamSeries>,
    private val onOpenSeries: (Int) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        CarouselSection(s.homeRecentSeries) {
            // Constructs the row, then invokes it immediately to emit its content.
            LatestSeriesRow(latestSeries, onOpenSeries)()
        }
    }
}
