/*
 * Renders the Continue Watching row of the home list as a lazy-item body that works directly on a
 * Compose Composer. Each pass reads the current watch items from the shared state. It then builds
 * or reuses two remembered handlers: a click handler that sends series episodes to
 * onOpenSeriesEpisode and everything else to onPlayVod, and a remove handler that deletes the
 * entry from VodProgressStore. Both handlers go to ContinueWatchingRow. The two replace groups
 * must open and close in the same order on every pass so each remembered slot lines up with its
 * handler.
 */
package com.solsavan.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.ui.shared.ContinueWatchingRow

internal class ContinueWatchingRowContent(
    private val onOpenSeriesEpisode: (Int, Int, Int) -> Unit,
    private val onPlayVod: (String, String, String?, String) -> Unit,
    private val isTv: Boolean,
    private val firstRow: String,
    private val continueItemsState: State<List<VodProgressStore.WatchItem>>,
    private val userInteracted: MutableState<Boolean>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the incoming changed flags and composer.skipping allow it, the earlier output is
        // kept and nothing below runs, so neither remembered handler is read or replaced.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1185240209, changed, -1, "com.solsavan.app.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:291)")
        }
        // ─── Continue Watching ───
        val continueItems = continueItemsState.value
        composer.startReplaceGroup(-1041961190)
        // The click lambda captures both callbacks, so it is rebuilt only when either of them
        // changes or nothing was stored yet; otherwise the row receives the same handler instance.
        val invalid = composer.changed(this.onOpenSeriesEpisode) or composer.changed(this.onPlayVod)
        var rememberedClick = composer.rememberedValue()
        if (invalid || rememberedClick === Composer.Empty) {
            // A series item with seriesId 0 or below falls through to onPlayVod; for example, type
            // "series" with seriesId 12, season 2 and episode 5 calls onOpenSeriesEpisode(12, 2,
            // 5).
            rememberedClick = { item: VodProgressStore.WatchItem ->
                if (item.type ==
                    "series" &&
                    item.seriesId > 0
                ) {
                    onOpenSeriesEpisode(
                        item.seriesId,
                        item.season,
                        item.episode,
                    )
                } else {
                    onPlayVod(
                        item.streamUrl,
                        item.title,
                        item.poster,
                        item.type,
                    )
                }
            }
            composer.updateRememberedValue(rememberedClick)
        }
        @Suppress("UNCHECKED_CAST")
        val onItemClick = rememberedClick as (VodProgressStore.WatchItem) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1041949069)
        var rememberedRemove = composer.rememberedValue()
        // The remove handler captures nothing from this instance, so it is created once for this
        // slot and never invalidated.
        if (rememberedRemove === Composer.Empty) {
            rememberedRemove = { item: VodProgressStore.WatchItem ->
                VodProgressStore.remove(item.key)
            }
            composer.updateRememberedValue(rememberedRemove)
        }
        @Suppress("UNCHECKED_CAST")
        val onItemRemove = rememberedRemove as (VodProgressStore.WatchItem) -> Unit
        composer.endReplaceGroup()
        // Initial focus goes to this row only on TV, when it is the first row and the user has not
        // interacted yet.
        // This body runs at the composer level, so the composable row is called through a lambda
        // invoked with this composer.
        (@Composable { ContinueWatchingRow(continueItems, onItemClick, onItemRemove, requestInitialFocus = isTv && firstRow == "continue" && !userInteracted.value) } as (Composer, Int) -> Unit)(composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
