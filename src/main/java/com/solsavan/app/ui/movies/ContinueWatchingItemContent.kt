package com.solsavan.app.ui.movies

import androidx.compose.runtime.Composable
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.ui.shared.ContinueWatchingRow

/**
 * Item body for the movies "continue watching" row. Playing an entry passes its
 * stream URL, title and poster with the type `"movie"`; removing an entry drops
 * it from [VodProgressStore].
 */
@Composable
internal fun ContinueWatchingItemContent(
    continueItems: List<VodProgressStore.WatchItem>,
    onPlay: (String, String, String?, String?) -> Unit,
) {
    // Removal writes straight to VodProgressStore by key; continueItems is not changed here, so
    // the row updates only when the caller passes a new list.
    ContinueWatchingRow(
        items = continueItems,
        onPlay = { onPlay(it.streamUrl, it.title, it.poster, "movie") },
        onRemove = { VodProgressStore.remove(it.key) },
    )
}
