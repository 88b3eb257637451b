package com.solsavan.app.data.xtream

/** EPG programme entry. */
data class XtreamEpgEntry(
    val title: String,
    val startTimestamp: Long,
    val stopTimestamp: Long,
    val nowPlaying: Boolean,
)
