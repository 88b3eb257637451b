package com.solsavan.app.data.xtream

/** Raw VOD stream entry from the Xtream API. */
data class XtreamVodStream(
    val streamId: Int,
    val name: String,
    val streamIcon: String?,
    val rating: Float,
    val added: Long,
    val categoryId: String?,
    val containerExtension: String
)
