/*
 * Holds one series' catalogue details; only cover and categoryId may be null, and rating is
 * fractional.
 */
package com.solsavan.app.data.xtream

data class XtreamSeries(
    val seriesId: Int,
    val name: String,
    val cover: String?,
    val plot: String,
    val genre: String,
    val releaseDate: String,
    val rating: Float,
    val categoryId: String?,
)
