package com.solsavan.app.data.xtream

/** A live category of the panel: category_id and category_name. */
data class XtreamCategory(val id: String, val name: String)
