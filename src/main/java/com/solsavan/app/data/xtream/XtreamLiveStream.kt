/*
 * Holds one live channel's listing entry; num is zero unless a value is supplied.
 */
package com.solsavan.app.data.xtream

data class XtreamLiveStream(
    val streamId: Int,
    val name: String,
    val streamIcon: String?,
    val epgChannelId: String?,
    val categoryId: String?,
    val num: Int = 0,
)
