/*
 * Represents the series screen as exactly one state at a time: loading, ready with content, or
 * failed with a message.
 */
package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries
import com.solsavan.app.data.xtream.XtreamVodCategory

sealed interface SeriesUiState {
    data object Loading : SeriesUiState
    /**
     * The featured series may be null, and latestAdded defaults to empty so callers can omit it.
     */
    data class Ready(
        val categories: List<XtreamVodCategory>,
        val seriesByCategory: Map<String, List<XtreamSeries>>,
        val featured: XtreamSeries?,
        val latestAdded: List<XtreamSeries> = emptyList(),
    ) : SeriesUiState
    data class Error(val msg: String) : SeriesUiState
}
