/*
 * Composes one movie card per cell of a lazy grid. It reads items[index], caches a click callback
 * in the composition and composes MovieCard. It follows the same flow as the category row, except
 * that no card ever gets a focus requester.
 */
package com.solsavan.app.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.solsavan.app.data.xtream.XtreamVodStream

class MovieGridItemContent(
    private val items: List<XtreamVodStream>,
    private val onClick: (XtreamVodStream) -> Unit,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C542@23993L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        if (dirty and 0x6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (dirty and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // The body runs unless three things hold: the flags mark scope and index unchanged, 0x80
        // came from the caller, and the low bit is clear. Otherwise skipToGroupEnd keeps the
        // earlier output.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    699646206,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:542)"
                )
            }
            val movie = items[index]

            composer.startReplaceGroup(125235495)
            composer.startReplaceGroup(1528062305)
            // A new MovieGridMovieClickAction is built only when onClick or movie changed, or
            // nothing is remembered yet. Otherwise the stored one is reused, so the card sees a
            // stable callback.
            val invalid = composer.changed(onClick) or composer.changed(movie)
            val rememberedValue = composer.rememberedValue()
            val clickAction = (if (invalid || rememberedValue === Composer.Empty) {
                val action = MovieGridMovieClickAction(onClick, movie)
                composer.updateRememberedValue(action)
                action
            } else {
                rememberedValue
            }) as () -> Unit
            // This closes the inner group opened for the remembered callback, before the outer
            // one, so the groups stay balanced.
            composer.endReplaceGroup()
            (@Composable { MovieCard(movie, null, clickAction) } as (Composer, Int) -> Unit)(composer, 0x30)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
