/*
 * Turns a per-item content-type lambda into a lookup by index over items.
 */
package com.solsavan.app.ui.mobile

private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
