package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamSeries
import kotlin.jvm.internal.Lambda

/**
 * Clave de cada póster de serie: el resultado de [key]
 * para el índice y la serie en esa posición.
 */
internal class SeriesItemKey(
    private val key: (index: Int, item: XtreamSeries) -> Any,
    private val items: List<XtreamSeries>
) : Lambda<Any>(1), Function1<Int, Any> {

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
