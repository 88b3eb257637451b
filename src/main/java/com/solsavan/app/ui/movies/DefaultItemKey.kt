package com.solsavan.app.ui.movies

/** Maps every item to `null`. */
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy layout fall back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
