/*
 * Renders the Top 10 Series row as a lazy-item body that works directly on the Composer. It reads
 * the localized row title and remembers a LazyListScope builder that lists every entry of
 * homeState's topSeries. Title and builder then go to HomeRow. The builder emits one item per
 * series, keyed by seriesId, and each item is drawn by Top10SeriesItemContent with that item's
 * current composer.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.ui.theme.AppStrings

internal class Top10SeriesRowContent(
    private val strings: AppStrings,
    private val homeState: HomeUiState,
    private val firstRow: String,
    private val onOpenSeries: (Int) -> Unit,
    private val isTv: Boolean,
    private val userInteracted: MutableState<Boolean>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the changed flags and composer.skipping allow it, the previous row is kept and the
        // builder is neither read nor rebuilt.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(614010866, changed, -1, "com.solsavan.app.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:273)")
        }
        // ─── Top 10 Series ───
        val title = strings.homeTop10Series
        composer.startReplaceGroup(-1041998982)
        // The builder captures homeState, firstRow and onOpenSeries, so a change to any of these
        // replaces the remembered builder.
        val invalid =
            composer.changed(homeState) or composer.changed(firstRow) or
                composer.changed(
                    this.onOpenSeries,
                )
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
            remembered = { rowScope: LazyListScope ->
                val topSeries = (homeState as HomeUiState.Ready).topSeries
                val key: (Int, XtreamSeries) -> Any = { _, serie -> serie.seriesId }
                rowScope.items(
                    topSeries.size,
                    Top10SeriesKeyFunction(key, topSeries),
                    Top10SeriesContentType(topSeries),
                    // The item body is written at the composer level and is handed this item's composer.
                    { index: Int ->
                        Top10SeriesItemContent(topSeries, isTv, firstRow, onOpenSeries, userInteracted)(this, index, currentComposer, 0)
                    },
                )
            }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val rowContent = remembered as (LazyListScope) -> Unit
        composer.endReplaceGroup()
        (@Composable { HomeRow(title, rowContent) } as (Composer, Int) -> Unit)(composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
