package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamSeries

/**
 * Clave de cada póster de serie: el resultado de [key]
 * para el índice y la serie en esa posición.
 */
internal class SeriesItemKey(
    private val key: (index: Int, item: XtreamSeries) -> Any,
    private val items: List<XtreamSeries>
) : (Int) -> Any {

    /**
     * index must be within items. The key function receives the position and the series there.
     */
    override fun invoke(index: Int): Any {

        return key(
            index,
            items[index]
        )
    }
}
