package com.solsavan.app.ui.home

import com.solsavan.app.data.xtream.XtreamVodStream
import kotlin.jvm.internal.Lambda

/**
 * Tipo de contenido de cada póster de película; siempre null.
 */
internal class VodItemContentType(
    private val items: List<XtreamVodStream>
) : Lambda<Any?>(1), Function1<Int, Any?> {

    /**
     * Indexing only checks the bounds. Returning null gives every poster the same content type.
     */
    override fun invoke(index: Int): Any? {

        items[index]

        return null
    }
}
