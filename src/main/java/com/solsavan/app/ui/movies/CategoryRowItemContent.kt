/*
 * Composes one movie card in a lazy category row. The lazy list calls invoke with the item scope,
 * the index into items, and the composer with its change flags. It reads items[index] and gives
 * the first-card focus requester only to a card in the first category. It builds or reuses a
 * cached click callback, then composes MovieCard with the movie, requester and callback.
 */
package com.solsavan.app.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import com.solsavan.app.data.xtream.XtreamVodStream

class CategoryRowItemContent(
    private val items: List<XtreamVodStream>,
    private val movies: List<XtreamVodStream>,
    private val isFirstCategory: Boolean,
    private val firstCardRequester: FocusRequester,
    private val onMovieClick: (XtreamVodStream) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // Each parameter has its own flag group: for scope, 4 means changed and 2 unchanged; for
        // index, 0x20 means changed and 0x10 unchanged. A group the caller already filled in is
        // kept as is.
        var dirty = changed
        if (dirty and 0x6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (dirty and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skipping also needs 0x80 from the caller. With changed = 0 and nothing new, dirty is
        // 0x12, and 0x12 and 0x93 is 0x12, not 0x92, so the body still runs.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val movie = items[index]

            composer.startReplaceGroup(-1963405755)

            // movies.first() throws if movies is empty. The match is by streamId against the first
            // of movies, not by position in items.
            val isFirstMovie = movie.streamId == movies.first().streamId
            // Only the first card of the first category receives the initial focus requester
            val requester = if (isFirstCategory && isFirstMovie) firstCardRequester else null
            composer.startReplaceGroup(-478969748)
            // The callback lives in this group's remembered slot. It is rebuilt only when
            // onMovieClick or movie differ from last time, or the slot is still empty, so
            // MovieCard receives the same instance across recompositions.
            val invalid = composer.changed(onMovieClick) or composer.changed(movie)
            val rememberedValue = composer.rememberedValue()
            val clickAction = (if (invalid || rememberedValue === Composer.Empty) {
                val action = CategoryRowMovieClickAction(onMovieClick, movie)
                composer.updateRememberedValue(action)
                action
            } else {
                rememberedValue
            }) as () -> Unit
            // Groups must close inner first, in the reverse of the order they were started, or the
            // composer's group structure no longer matches.
            composer.endReplaceGroup()
            // MovieCard is composable: it runs as a composable lambda on this item's composer.
            (@Composable { MovieCard(movie, requester, clickAction) } as (Composer, Int) -> Unit)(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
