/*
 * Holds one series episode's details; only movieImage may be null, the rest always carry values.
 */
package com.solsavan.app.data.xtream

data class XtreamEpisode(
    val id: Int,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String,
    val movieImage: String?,
    val plot: String,
    val durationSecs: Long,
    val releaseDate: String,
)
