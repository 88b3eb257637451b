package com.solsavan.app.ui.movies

/** Same as [ItemContentTypeAt], for the second item list: `index -> contentType(items[index])`. */
internal class ItemContentTypeAtB(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items with equal content types may reuse each other's compositions; index must be in range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
