/*
 * Models the home screen as either loading or a ready snapshot of rows. Only favourites, latest
 * movies and latest series are required; top lists, trending lists and the integer-keyed epgNow
 * map default to empty, so a Ready can be built before that data exists.
 */
package com.solsavan.app.ui.home

import com.solsavan.app.data.trending.TrendingService
import com.solsavan.app.data.xtream.XtreamLiveStream
import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.data.xtream.XtreamVodStream

// ─── State ───────────────────────────────────────────────────────────────────

sealed interface HomeUiState {
    /**
     * Carries no data, which is why row renderers cast to Ready before reading any list.
     */
    data object Loading : HomeUiState
    /**
     * Data class equality compares all nine fields.
     */
    data class Ready(
        val favoriteChannels: List<XtreamLiveStream>,
        val latestMovies:     List<XtreamVodStream>,
        val latestSeries:     List<XtreamSeries>,
        val topMovies:        List<XtreamVodStream> = emptyList(),
        val topSeries:        List<XtreamSeries>    = emptyList(),
        val trendingLive:     List<TrendingService.TrendItem> = emptyList(),
        val trendingMovies:   List<TrendingService.TrendItem> = emptyList(),
        val trendingSeries:   List<TrendingService.TrendItem> = emptyList(),
        val epgNow:           Map<Int, String>       = emptyMap(),
    ) : HomeUiState
}
