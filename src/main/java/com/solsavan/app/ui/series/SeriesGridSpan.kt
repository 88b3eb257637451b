package com.solsavan.app.ui.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Span provider for series grid items: maps an index to the span of the item at that index.
 */
class SeriesGridSpan<T>(
    private val span: (
        LazyGridItemSpanScope,
        T
    ) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Looks up the item at index and asks span for its width; index must be within items, else
     * items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ) = span(scope, items[index])
}
