package com.solsavan.app.ui.movies

/** Same as [DefaultItemKey], for the second item list: maps every item to `null`. */
internal object DefaultItemKeyB : (Any?) -> Any? {
    /**
     * A null key makes the lazy layout fall back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
