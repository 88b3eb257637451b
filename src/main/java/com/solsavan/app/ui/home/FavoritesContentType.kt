/*
 * Gives every favorite channel the same null content type after indexing items.
 */
package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamLiveStream

class FavoritesContentType(
    private val items: List<XtreamLiveStream>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
