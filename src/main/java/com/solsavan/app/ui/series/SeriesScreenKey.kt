/*
 * Maps a lazy list index to the key of the item at that index.
 */
package com.solsavan.app.ui.series

class SeriesScreenKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
