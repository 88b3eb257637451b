package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamVodStream

/**
 * Tipo de contenido de cada póster de película; siempre null.
 */
internal class VodItemContentType(
    private val items: List<XtreamVodStream>
) : (Int) -> Any? {

    /**
     * Indexing only checks the bounds. Returning null gives every poster the same content type.
     */
    override fun invoke(index: Int): Any? {

        items[index]

        return null
    }
}
