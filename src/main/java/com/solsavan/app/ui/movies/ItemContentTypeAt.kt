package com.solsavan.app.ui.movies

/** Content type of the item at the given index: `contentType(items[index])`. */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items with equal content types may reuse each other's compositions; index must be in range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
