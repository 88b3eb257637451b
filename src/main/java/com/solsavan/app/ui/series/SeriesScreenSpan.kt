package com.solsavan.app.ui.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Span provider for series screen grid items: maps an index to the span of the item at that index.
 */
class SeriesScreenSpan<TKey>(
    private val span: (
        LazyGridItemSpanScope,
        TKey
    ) -> GridItemSpan,
    private val items: kotlin.collections.List<TKey>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Same as SeriesGridSpan; index must be within items, else items[index] throws
     * IndexOutOfBoundsException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ) = (span as (LazyGridItemSpanScope, TKey) -> GridItemSpan).invoke(scope, items[index])
}
