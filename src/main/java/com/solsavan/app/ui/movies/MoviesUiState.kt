/*
 * Models the movies screen as exactly one of three states: loading, failed with a message, or
 * ready with category data.
 */
package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodCategory
import com.solsavan.app.data.xtream.XtreamVodStream

sealed interface MoviesUiState {
    data object Loading : MoviesUiState
    data class Error(val msg: String) : MoviesUiState
    /**
     * The featured movie may be null, and latestAdded falls back to an empty list when it is
     * omitted.
     */
    data class Ready(
        val categories: List<XtreamVodCategory>,
        val moviesByCategory: Map<String, List<XtreamVodStream>>,
        val featured: XtreamVodStream?,
        val latestAdded: List<XtreamVodStream> = emptyList(),
    ) : MoviesUiState
}
