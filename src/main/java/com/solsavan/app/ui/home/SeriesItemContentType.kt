package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamSeries

/**
 * Tipo de contenido de cada póster de serie; siempre null.
 */
internal class SeriesItemContentType(
    private val items: List<XtreamSeries>
) : (Int) -> Any? {

    /**
     * Indexing only checks the bounds. null puts every series poster under one content type.
     */
    override fun invoke(index: Int): Any? {

        items[index]

        return null
    }
}
