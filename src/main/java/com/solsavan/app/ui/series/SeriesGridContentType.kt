package com.solsavan.app.ui.series

/**
 * Content type provider for series grid items: maps an index to the content type of the item at that index.
 */
class SeriesGridContentType<TKey>(
    private val contentType: (TKey) -> Any?,
    private val items: kotlin.collections.List<TKey>
) : (Int) -> Any? {
    /**
     * Index must be within items, else items[index] throws IndexOutOfBoundsException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(index: Int): Any? = (contentType as (TKey) -> Any?).invoke(items[index])
}
