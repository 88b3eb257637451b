/*
 * Builds an episode key from both its list index and the episode at that index.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamEpisode

internal class SeriesDetailPageIndexedKey(
    private val key: (Int, XtreamEpisode) -> Any,
    private val items: List<XtreamEpisode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
