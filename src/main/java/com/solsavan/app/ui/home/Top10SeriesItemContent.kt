/*
 * Draws one ranked poster in the Top 10 Series row of an indexed lazy list, working directly on
 * the Composer. For the series at the given index it derives a 1-based rank, the name and the
 * cover. It decides whether this poster should request initial focus and remembers a click handler
 * that opens the series by seriesId. RankPosterCard then receives all of these. The dirty flags
 * for scope and index decide whether the body runs at all.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.solsavan.app.data.xtream.XtreamSeries

class Top10SeriesItemContent(
    private val items: List<XtreamSeries>,
    private val isTv: Boolean,
    private val firstRow: String,
    private val onOpenSeries: (Int) -> Unit,
    private val userInteracted: MutableState<Boolean>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C214@10657L26:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller has not already said whether scope and index changed, the composer is
        // asked, and the answer is merged into dirty for the skip check.
        if ((changed and 0b0110) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0b00110000) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        var requestFocus = false
        // Returns before any group is opened, so the earlier poster stays in place unchanged.
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
        }
        val s = items[index]
        composer.startReplaceGroup(-643599388)
        // Index 0 is shown as rank 1, and index 9 as rank 10.
        val rank = index + 1
        val seriesName = s.name
        val seriesPoster = s.cover
        // On TV the first poster takes focus when this row comes first and the user hasn't interacted yet
        if (isTv && firstRow == "series" &&
            index == 0 && !userInteracted.value
        ) {
            requestFocus = true
        }
        composer.startReplaceGroup(1780368137)
        // The handler is rebuilt when the callback or the series object changes, so the click
        // always opens the seriesId now shown at this index.
        val invalid = composer.changed(onOpenSeries) or composer.changed(s)
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
            remembered = { onOpenSeries(s.seriesId) }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        composer.endReplaceGroup()
        (@Composable { RankPosterCard(rank, seriesName, seriesPoster, onClick, requestFocus) } as (Composer, Int) -> Unit)(composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
