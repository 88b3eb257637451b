package com.solsavan.app.data.xtream

/**
 * Series details from the Xtream API.
 * [seasons] maps season number -> list of episodes.
 */
data class XtreamSeriesInfo(
    val backdropUrl: String?,
    val plot: String,
    val cast: String,
    val director: String,
    val genre: String,
    val year: String,
    val rating: Float,
    val episodeRunTime: String,
    val seasons: Map<Int, List<XtreamEpisode>>
)
