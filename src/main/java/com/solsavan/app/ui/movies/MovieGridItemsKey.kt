/*
 * Turns an item-based key function into the index-based form a lazy grid needs; the index must be
 * within items.
 */
package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

class MovieGridItemsKey(
    private val key: (XtreamVodStream) -> Any,
    private val items: List<@JvmSuppressWildcards XtreamVodStream>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
