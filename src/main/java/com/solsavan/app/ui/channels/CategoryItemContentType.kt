/*
 * Turns a per-category content-type function into an index-based one by looking up the category at
 * that index in items.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamCategory

internal class CategoryItemContentType(
    private val contentType: (XtreamCategory) -> Any?,
    private val items: List<XtreamCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
