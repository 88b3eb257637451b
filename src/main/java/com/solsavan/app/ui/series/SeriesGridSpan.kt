package com.solsavan.app.ui.series

/**
 * Span provider for series grid items: maps an index to the span of the item at that index.
 */
class SeriesGridSpan<TKey>(
    private val span: (
        androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        TKey
    ) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: kotlin.collections.List<TKey>
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    /**
     * Looks up the item at index and asks span for its width; index must be within items, else
     * items[index] throws IndexOutOfBoundsException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int
    ) = (span as (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, TKey) -> androidx.compose.foundation.lazy.grid.GridItemSpan).invoke(scope, items[index])
}
