package com.solsavan.app.ui.channels

/**
 * Fallback function that yields null for every item, whatever its value.
 */
internal object EpgItemNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
