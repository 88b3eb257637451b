/*
 * Lets a per-movie span rule be used where the lazy grid asks for spans by index. The index is
 * looked up in items and the movie is passed on together with the grid's span scope. An index
 * outside items throws instead of returning a span.
 */
package com.solsavan.app.ui.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.solsavan.app.data.xtream.XtreamVodStream

class MovieGridItemsSpan(
    private val span: (LazyGridItemSpanScope, XtreamVodStream) -> GridItemSpan,
    private val items: List<@JvmSuppressWildcards XtreamVodStream>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
