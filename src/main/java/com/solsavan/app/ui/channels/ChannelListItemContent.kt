/*
 * Builds one row of the channel list: it reads the stream at the given index and works out whether
 * it is selected, favorited and what is playing now. It then passes ChannelItem per-stream
 * callbacks that stay the same across recompositions. Focus changes go into the caller's
 * lastFocusedId state, so the caller can see which channel was focused last.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.solsavan.app.data.xtream.XtreamEpgEntry
import com.solsavan.app.data.xtream.XtreamLiveStream

/**
 * The per-row content composed by the `items` block in `ChannelList`'s
 * LazyColumn. Marks the selected and favorite channels, shows the EPG
 * entry that is playing now, and attaches a focus requester to the
 * selected row, otherwise to the first channel of the list.
 */
internal class ChannelListItemContent(
    private val items: List<XtreamLiveStream>,
    private val selectedStream: XtreamLiveStream?,
    private val favorites: Set<Int>,
    private val epgMap: Map<Int, List<XtreamEpgEntry>>,
    private val streams: List<XtreamLiveStream>,
    private val onTap: (XtreamLiveStream) -> Unit,
    private val onDoubleTap: (XtreamLiveStream) -> Unit,
    private val onFavoriteToggle: (Int) -> Unit,
    private val selectedFR: FocusRequester,
    private val firstChannelFR: FocusRequester,
    private val lastFocusedId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val stream = items[index]
        // Selection matches on streamId rather than object identity, so a reloaded copy of the
        // same channel still counts as selected.
        val isSelected = selectedStream != null && selectedStream.streamId == stream.streamId
        val isFav = favorites.contains(stream.streamId)
        // Null when the EPG map has no entry for this id or no entry is flagged nowPlaying.
        val nowPlaying = epgMap[stream.streamId]?.firstOrNull { it.nowPlaying }
        // Compares against the first of streams, not items, so a filtered items list may give no
        // row the first-channel requester; streams must be non-empty or first() throws.
        val isFirst = stream.streamId == streams.first().streamId
        // Keyed on both the callback and the stream, so the lambda stays the same object until one
        // of them changes.
        val onTapStream = remember(onTap, stream) { { onTap(stream) } }
        val onDoubleTapStream = remember(onDoubleTap, stream) { { onDoubleTap(stream) } }
        val onFavoriteToggleId = remember(onFavoriteToggle, stream.streamId) {
            { onFavoriteToggle(stream.streamId) }
        }
        val onFocus = remember(stream.streamId) { { lastFocusedId.value = stream.streamId } }
        ChannelItem(
            stream = stream,
            isSelected = isSelected,
            isFav = isFav,
            nowPlaying = nowPlaying,
            onTap = onTapStream,
            onDoubleTap = onDoubleTapStream,
            onFavoriteToggle = onFavoriteToggleId,
            onFocus = onFocus,
            modifier = when {
                // Selected wins over first, so one row never carries both focus requesters.
                isSelected -> Modifier.focusRequester(selectedFR)
                isFirst    -> Modifier.focusRequester(firstChannelFR)
                else       -> Modifier
            },
        )
    }
}
