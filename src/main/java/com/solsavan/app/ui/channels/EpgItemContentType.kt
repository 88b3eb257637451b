/*
 * Adapts a per-item content-type function to the per-index form by passing items[index] to it.
 */
package com.solsavan.app.ui.channels

internal class EpgItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
