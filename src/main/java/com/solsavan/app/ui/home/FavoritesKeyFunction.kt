/*
 * Maps a list index to the caller's key for the favorite at that position.
 */
package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamLiveStream

class FavoritesKeyFunction(
    private val key: (Int, XtreamLiveStream) -> Any,
    private val items: List<XtreamLiveStream>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
