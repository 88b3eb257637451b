package com.solsavan.app.ui.movies

/** Same as [ItemKeyAt], for the second item list: `index -> key(items[index])`. */
internal class ItemKeyAtB(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items, or the list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
