package com.solsavan.app.ui.series

/**
 * Content type provider for series grid items: maps an index to the content type of the item at that index.
 */
class SeriesGridContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Index must be within items, else items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
