/*
 * Turns an item-based content-type function into the index-based form a lazy grid asks for, by
 * looking up items[index].
 */
package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

class MovieGridItemsContentType(
    private val contentType: (XtreamVodStream) -> Any?,
    private val items: List<@JvmSuppressWildcards XtreamVodStream>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
