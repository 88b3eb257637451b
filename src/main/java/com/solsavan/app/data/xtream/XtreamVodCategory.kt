package com.solsavan.app.data.xtream

/** A movie or series category of the panel: category_id and category_name. */
data class XtreamVodCategory(val id: String, val name: String)
