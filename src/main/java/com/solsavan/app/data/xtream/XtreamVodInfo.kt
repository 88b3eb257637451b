package com.solsavan.app.data.xtream

/** Detailed VOD info from the Xtream API. */
data class XtreamVodInfo(
    val plot: String,
    val cast: String,
    val director: String,
    val year: String,
    val genre: String,
    val durationSecs: Long,
    val backdropUrl: String?,
    val rating: Float
)
