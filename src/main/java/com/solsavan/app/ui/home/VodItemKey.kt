package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamVodStream

/**
 * Clave de cada póster de película: el resultado de [key]
 * para el índice y la película en esa posición.
 */
internal class VodItemKey(
    private val key: (index: Int, item: XtreamVodStream) -> Any,
    private val items: List<XtreamVodStream>
) : (Int) -> Any {

    /**
     * index must be within items. The key function receives both the position and the movie there.
     */
    override fun invoke(index: Int): Any {
        return key(
            index,
            items[index]
        )
    }
}
