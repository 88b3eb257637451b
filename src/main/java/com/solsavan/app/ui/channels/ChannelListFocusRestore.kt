/*
 * Scrolls a channel list back to the last focused or selected stream, then requests focus, falling
 * back to the first channel if that request throws. It must run in a coroutine because it scrolls
 * and waits.
 */
package com.solsavan.app.ui.channels

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.solsavan.app.data.xtream.XtreamLiveStream
import kotlinx.coroutines.delay

internal suspend fun restoreChannelListFocus(
    selectedStream: XtreamLiveStream?,
    streams: List<XtreamLiveStream>,
    listState: LazyListState,
    selectedInList: Boolean,
    selectedFR: FocusRequester,
    firstChannelFR: FocusRequester,
    lastFocusedId: MutableState<Int?>
) {
    // The last focused id takes precedence over the selected stream; if both are null, scrolling
    // is skipped.
    val targetId = lastFocusedId.value ?: selectedStream?.streamId
    if (targetId != null) {
        val index = streams.indexOfFirst { it.streamId == targetId }
        // An id that is no longer in streams gives -1, which leaves the scroll position unchanged.
        if (index >= 0) {
            listState.scrollToItem(index)
            // Short pause that lets the scrolled-to items be laid out before focus is requested.
            delay(60)
        }
    }

    try {
        if (selectedInList) selectedFR.requestFocus() else firstChannelFR.requestFocus()
    } catch (e: Exception) {
        // requestFocus throws if its target is not attached, so wait longer and try the first
        // channel instead.
        delay(120)
        try {
            firstChannelFR.requestFocus()
        } catch (e: Exception) {
            // Second attempt failures are ignored.
        }
    }
}
