/*
 * Models the channels screen as loading, ready or error; the ready state keeps every stream with
 * the selection, programme guide and favourites, and derives its filtered and favourite lists on
 * each read.
 */
package com.solsavan.app.ui.channels

import com.solsavan.app.data.xtream.XtreamCategory
import com.solsavan.app.data.xtream.XtreamEpgEntry
import com.solsavan.app.data.xtream.XtreamLiveStream

sealed interface ChannelsUiState {
    data object Loading : ChannelsUiState
    data class Ready(
        val categories: List<XtreamCategory>,
        val allStreams: List<XtreamLiveStream>,
        val selectedCategoryId: String?,
        val selectedStream: XtreamLiveStream?,
        val epgMap: Map<Int, List<XtreamEpgEntry>> = emptyMap(),
        val favorites: Set<Int> = emptySet()
    ) : ChannelsUiState {
        /**
         * A null category means no filter, so all streams are returned; the list is rebuilt on
         * every access.
         */
        val filtered: List<XtreamLiveStream>
            get() = if (selectedCategoryId == null) allStreams
                    else allStreams.filter { it.categoryId == selectedCategoryId }

        val favoriteStreams: List<XtreamLiveStream>
            get() = allStreams.filter { it.streamId in favorites }

        fun currentEpg(streamId: Int): XtreamEpgEntry? =
            epgMap[streamId]?.firstOrNull { it.nowPlaying }

        /**
         * Takes the first entry not marked as now playing, so the result depends on list order; an
         * unknown stream id gives null.
         */
        fun nextEpg(streamId: Int): XtreamEpgEntry? =
            epgMap[streamId]?.firstOrNull { !it.nowPlaying }
    }
    data class Error(val msg: String) : ChannelsUiState
}
