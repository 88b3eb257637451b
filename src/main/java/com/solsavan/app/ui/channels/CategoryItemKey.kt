/*
 * Turns a per-category key function into an index-based one for lazy lists; the index must lie
 * within items.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamCategory

internal class CategoryItemKey(
    private val key: (XtreamCategory) -> Any,
    private val items: List<XtreamCategory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
