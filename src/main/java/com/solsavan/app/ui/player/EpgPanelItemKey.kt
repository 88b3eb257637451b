/*
 * Adapts a per-entry key function into an index-based lambda, resolving each index through items.
 */
package com.solsavan.app.ui.player

import com.solsavan.app.data.xtream.XtreamEpgEntry

class EpgPanelItemKey(
    private val key: (XtreamEpgEntry) -> Any?,
    private val items: List<XtreamEpgEntry>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
