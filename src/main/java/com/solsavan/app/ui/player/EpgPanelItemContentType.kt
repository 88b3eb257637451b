/*
 * Adapts a per-entry content-type function into an index-based lambda by looking up items[index]
 * first.
 */
package com.solsavan.app.ui.player

import com.solsavan.app.data.xtream.XtreamEpgEntry

class EpgPanelItemContentType(
    private val contentType: (XtreamEpgEntry) -> Any?,
    private val items: List<XtreamEpgEntry>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
