/*
 * Renders the continue-watching row inside a lazy list item. Playing a watch item calls the
 * caller's callback with the category "series", and removing one deletes it from the progress
 * store.
 */
package com.solsavan.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.ui.shared.ContinueWatchingRow

@Composable
internal fun LazyItemScope.ContinueWatchingItems(
    continueItems: List<VodProgressStore.WatchItem>,
    onPlay: (url: String, title: String, poster: String?, category: String) -> Unit
) {
    // Keyed on onPlay, so a new callback rebuilds this lambda; the poster may be null.
    val playItem: (VodProgressStore.WatchItem) -> Unit = remember(onPlay) {
        { item -> onPlay(item.streamUrl, item.title, item.poster, "series") }
    }
    val removeItem: (VodProgressStore.WatchItem) -> Unit = remember {
        { item -> VodProgressStore.remove(item.key) }
    }
    ContinueWatchingRow(continueItems, playItem, removeItem)
}
